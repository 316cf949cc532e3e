package com.pelnelio.ide.internal.api.project.core.model.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLLoad;
import org.eclipse.emf.ecore.xmi.XMLSave;
import org.eclipse.emf.ecore.xmi.impl.XMLHelperImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

/**
 * <!-- begin-user-doc --> The <b>Resource </b> associated with the package. <!--
 * end-user-doc -->
 * 
 * @see com.pelnelio.ide.internal.api.project.core.model.util.ProjectModelResourceFactoryImpl
 * @generated
 */
public class ProjectModelResourceImpl extends XMLResourceImpl {
	/**
	 * Creates an instance of the resource. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 */
	public ProjectModelResourceImpl(URI uri) {
		super(uri);
	}

    @Override
	protected XMLLoad createXMLLoad() {
        return new XMLLoadProject(createXMLHelper());
    }
    
    @Override
	protected XMLSave createXMLSave() {
        return new XMLSaveProject(createXMLHelper());
    }

	@Override
	protected XMLHelper createXMLHelper() {
        XMLHelperImpl helper = new ProjectModelXMLHelper(this);
    	return helper;
	}

}
