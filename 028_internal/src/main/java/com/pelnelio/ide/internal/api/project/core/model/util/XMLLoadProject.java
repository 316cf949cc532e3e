package com.pelnelio.ide.internal.api.project.core.model.util;

import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.impl.XMLLoadImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XMLLoad implementation which overrides default implementation It currently
 * only overrides makeDefaultHandler() method to return a new ProjectXMLHandler
 * instance
 * 
 * This code is NOT API
 * 
 */
public class XMLLoadProject extends XMLLoadImpl{
    
	public XMLLoadProject (XMLHelper helper) {
    	super(helper);
    }

	/**
	 * Loads go through ProjectXMLHandler, so file and folder elements get their content types
	 * without xsi:type attributes.
	 */
	protected DefaultHandler makeDefaultHandler() {
		return new ProjectXMLHandler(resource, helper, options);
	}
}
