package com.pelnelio.ide.internal.api.project.core.model.util;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.impl.XMLSaveImpl;

/**
 * Custom implementation of the XMLSaveImpl class. This has overriden the
 * saveTypeAttribute(EClass eClass) method which will turn into a no-op
 * so that the xsi will not be taken into account
 * 
 * This code is NOT API
 * 
 */
public class XMLSaveProject extends XMLSaveImpl {

    public XMLSaveProject (Map<?, ?> options, XMLHelper helper, String encoding) {
    	super(options, helper, encoding);
    }
    
    public XMLSaveProject(XMLHelper helper) {
    	super(helper);
    }
    
    /**
     * No-op, so saved files carry no xsi:type. On load, ProjectXMLHandler derives types from
     * element names and the uri attribute instead.
     */
    @Override
    protected void saveTypeAttribute(EClass eClass) {
    	//This is the way we remove the xsi type attributes
    }
    
}
