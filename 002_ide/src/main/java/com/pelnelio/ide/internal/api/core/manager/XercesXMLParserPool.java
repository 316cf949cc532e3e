package com.pelnelio.ide.internal.api.core.manager;

import org.eclipse.emf.ecore.xmi.impl.XMLParserPoolImpl;

/**
 * The pool of SAX parsers the IDE model resources load with (EMF's pool over the Java platform's
 * parser, which is Xerces-based).
 */
public class XercesXMLParserPool extends XMLParserPoolImpl {

	/**
	 * @param useDefaultHandlerCache whether the pool also caches the XML handlers between loads
	 */
	public XercesXMLParserPool(boolean useDefaultHandlerCache) {
		super(useDefaultHandlerCache);
	}
}
