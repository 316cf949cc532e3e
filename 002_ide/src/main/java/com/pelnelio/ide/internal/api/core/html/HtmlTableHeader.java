package com.pelnelio.ide.internal.api.core.html;

import com.pelnelio.ide.internal.api.core.XmlHtmlUtils;

/**
 * Represents a table header cell in an HTML table.
 *
 */
public class HtmlTableHeader extends HtmlNode {
	private String text;

	public HtmlTableHeader(String text)
	{
		super("th");
		this.text = text;
	}

	@Override
	public void format(StringBuilder result)
	{
		super.formatHeader(result);
		// The text is XML-escaped, unlike HtmlHeading and HtmlRawData.
		result.append(XmlHtmlUtils.escapeXML(text));
		super.formatFooter(result);
	}
}
