package com.pelnelio.ide.internal.api.core.html;

/**
 * A paragraph node that takes text.
 *
 */
public class HtmlParagraph extends HtmlContainerNode {
	public HtmlParagraph(String text) {
		// A null tag means no <p> element is written. The text is formatted with properParagraphs
		// set.
		super("", null);
		children().add(new HtmlText(text, true));
	}
}
