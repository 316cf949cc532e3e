/*
 * Creates kit model resources that read and write XML with fixed element names. Each new
 * KitModelResourceImpl gets UTF-8 encoding and no type attributes on save, plus one XML map used
 * by both its load and save options. The map names the MKits and MKit classes "kits" and "kit",
 * and the contained-parts and descriptor-properties features "part" and "property".
 */
package com.pelnelio.ide.internal.kit.model.util;

import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.kit.model.KitModelPackage;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLInfoImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLMapImpl;

public class KitModelResourceFactoryImpl extends ResourceFactoryImpl {
	static final String DEFAULT_ENCODING = "UTF-8";
	
	/**
	 * Creates an instance of the resource factory.
	 */
	public KitModelResourceFactoryImpl() {
		super();
	}

	/**
	 * Creates an instance of the resource.
	 */
	@Override
	public Resource createResource(URI uri) {
		XMLResource result = new KitModelResourceImpl(uri);
		result.getDefaultSaveOptions().put(XMLResource.OPTION_ENCODING, DEFAULT_ENCODING);
		// With no xsi:type written, each child element is read back as the declared type of its
		// feature.
		result.getDefaultSaveOptions().put(XMLResource.OPTION_SAVE_TYPE_INFORMATION, Boolean.FALSE); // no xsi:type
		
		XMLResource.XMLMap xmlMap = new XMLMapImpl();
		
		XMLInfoImpl info = new XMLInfoImpl();
		info.setName("kits");
		xmlMap.add(KitModelPackage.eINSTANCE.getMKits(), info);

		info = new XMLInfoImpl();
		info.setName("kit");
		xmlMap.add(KitModelPackage.eINSTANCE.getMKit(), info);
		
        info = new XMLInfoImpl();
        info.setName("part");
        xmlMap.add(KitModelPackage.eINSTANCE.getMKit_ContainedParts(), info);
        
        info = new XMLInfoImpl();
        info.setName("property");
        xmlMap.add(IDEModelPackage.eINSTANCE.getMDescriptor_Properties(), info);

	   	
	    // The same map goes into both option maps, so renaming an element here changes both how
	    // files are read and how they are written.
	    result.getDefaultLoadOptions().put(XMLResource.OPTION_XML_MAP, xmlMap);
	    result.getDefaultSaveOptions().put(XMLResource.OPTION_XML_MAP, xmlMap);
	   	return result;
	}

}
