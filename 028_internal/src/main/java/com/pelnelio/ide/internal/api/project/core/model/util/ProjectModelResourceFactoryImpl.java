/*
 * Creates the package's XML resources and gives each one default load and save options before
 * returning it. Both directions get the same options, and loading also gets one extra option of
 * its own.
 */
package com.pelnelio.ide.internal.api.project.core.model.util;

import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.EPackageRegistryImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.ElementHandlerImpl;

/**
 * <!-- begin-user-doc --> The <b>Resource Factory</b> associated with the
 * package. <!-- end-user-doc -->
 * 
 */
public class ProjectModelResourceFactoryImpl extends ResourceFactoryImpl {
	private static final Object DEFAULT_ENCODING = "UTF-8";
	
	protected EStructuralFeature macroDefinitionFeature;
	protected EStructuralFeature includePathFeature;
	
	/**
	 * Creates an instance of the resource factory. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 */
	public ProjectModelResourceFactoryImpl() {
		super();
	}

	/**
	 * Creates an instance of the resource. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 */
	@Override
	public Resource createResource(URI uri) {
		// This resource type supplies its own XML load, save and helper objects, so the options
		// below act on those classes.
		ProjectModelResourceImpl result = new ProjectModelResourceImpl(uri);

		// The keys are the literal string values of the XMLResource option names. A new map is
		// built on each call.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ENCODING", DEFAULT_ENCODING);
		map.put("SAVE_TYPE_INFORMATION", Boolean.FALSE);
		map.put("SCHEMA_LOCATION", Boolean.TRUE);
		map.put("USE_DEPRECATED_METHODS", Boolean.TRUE);
		// Extended metadata plus lax feature processing lets loading tolerate elements that strict
		// feature matching would reject.
		map.put("EXTENDED_META_DATA", true);
		map.put("LAX_FEATURE_PROCESSING", Boolean.TRUE);
		
		EPackage.Registry localPackageRegistry = new EPackageRegistryImpl();
		localPackageRegistry.put(null, ProjectModelPackage.eINSTANCE);
		
		ElementHandlerImpl elementHandler = new ElementHandlerImpl(false);
		map.put(XMLResource.OPTION_ELEMENT_HANDLER, elementHandler);
		
		// The same entries go into both default maps.
		result.getDefaultLoadOptions().putAll(map);
		result.getDefaultSaveOptions().putAll(map);
		// Added after the shared copy, so document-root suppression applies only to loading and
		// never to saving.
		result.getDefaultLoadOptions().put(XMLResource.OPTION_SUPPRESS_DOCUMENT_ROOT, true);
		
		return result;
	}

} // ProjectModelResourceFactoryImpl
