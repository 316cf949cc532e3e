package com.pelnelio.ide.internal.api.core.html;

/**
 * Represents the <body> element in an HTML document
 *
 */
public class HtmlBody extends HtmlContainerNode {
	public HtmlBody() {
		// Name and tag are both "body", so findChild("body") on the document returns this node.
		super("body", "body");
	}
}
