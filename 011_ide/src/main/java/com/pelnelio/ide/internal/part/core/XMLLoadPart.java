/*
 * Makes EMF XML loading parse part databases with PartXMLHandler, which handles nested groups and
 * rewrites property keys.
 */
package com.pelnelio.ide.internal.part.core;

import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.impl.XMLLoadImpl;
import org.xml.sax.helpers.DefaultHandler;

public class XMLLoadPart extends XMLLoadImpl {

	public XMLLoadPart(XMLHelper helper) {
		super(helper);
	}

	@Override
	protected DefaultHandler makeDefaultHandler() {
	    return new PartXMLHandler(resource, helper, options);
	}
	
}
