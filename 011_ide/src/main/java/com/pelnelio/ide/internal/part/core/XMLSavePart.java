/*
 * Passes construction straight to XMLSaveImpl and adds no behavior; PartResource uses the
 * helper-only constructor.
 */
package com.pelnelio.ide.internal.part.core;

import java.util.Map;

import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.impl.XMLSaveImpl;

public class XMLSavePart extends XMLSaveImpl {

	 public XMLSavePart(Map<?, ?> options, XMLHelper helper, String encoding) {
        super(options, helper, encoding);
    }

	public XMLSavePart(XMLHelper helper) {
		super(helper);
	}


	
	
}
