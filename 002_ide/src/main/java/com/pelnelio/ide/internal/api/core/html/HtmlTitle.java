/*
 * Writes a title element whose text goes through XmlHtmlUtils.formatHTML with the flag false,
 * between the inherited opening and closing tags.
 */
package com.pelnelio.ide.internal.api.core.html;

import com.pelnelio.ide.internal.api.core.XmlHtmlUtils;

public class HtmlTitle extends HtmlNode {
	private String title;

	public HtmlTitle(String text) {
		super("title");
		this.title = text;
	}

	@Override
	public void format(StringBuilder result)
	{
		formatHeader(result);
		result.append(XmlHtmlUtils.formatHTML(title, false));
		formatFooter(result);
	}
}
