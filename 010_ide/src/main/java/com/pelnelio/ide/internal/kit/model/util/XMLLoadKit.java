/*
 * Loads kit XML through KitXMLHandler instead of the default handler, passing it this loader's
 * resource, helper and options.
 */
package com.pelnelio.ide.internal.kit.model.util;

import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.impl.XMLLoadImpl;
import org.xml.sax.helpers.DefaultHandler;

public class XMLLoadKit extends XMLLoadImpl {

	/**
	 * The constructor.
	 * 
	 * @param helper
	 */
	public XMLLoadKit(XMLHelper helper) {
		super(helper);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.emf.ecore.xmi.impl.XMLLoadImpl#makeDefaultHandler()
	 */
	@Override
	protected DefaultHandler makeDefaultHandler() {
		// Every parse run by this loader uses this handler.
		return new KitXMLHandler(resource, helper, options);
	}

}
