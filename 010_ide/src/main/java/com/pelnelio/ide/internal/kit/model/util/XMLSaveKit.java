/*
 * Saves XML with XMLSaveImpl's behaviour unchanged. Both constructors pass their arguments
 * straight to the matching superclass constructors.
 */
package com.pelnelio.ide.internal.kit.model.util;

import java.util.Map;

import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.impl.XMLSaveImpl;

public class XMLSaveKit extends XMLSaveImpl {

	/**
	 * The constructor.
	 * @param helper
	 */
	public XMLSaveKit(XMLHelper helper) {
		super(helper);
	}

	public XMLSaveKit(Map<?, ?> options, XMLHelper helper, String encoding) {
		super(options, helper, encoding);
	}

}
