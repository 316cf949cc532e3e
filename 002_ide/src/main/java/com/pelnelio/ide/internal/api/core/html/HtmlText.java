/*
 * A tagless leaf that writes its text through XmlHtmlUtils.formatHTML. The properParagraphs flag
 * is passed straight to that call and is false by default.
 */
package com.pelnelio.ide.internal.api.core.html;

import com.pelnelio.ide.internal.api.core.XmlHtmlUtils;

/**
 * Class representing a data leaf.
 *
 */
public class HtmlText extends HtmlNode {
	private String text;
	private boolean properParagraphs;

	public HtmlText(String text)
	{
		this(text, false);
	}

	public HtmlText(String text, boolean properParagraphs)
	{
		super(null);
		this.text = text;
		this.properParagraphs = properParagraphs;
	}

	public String getText()
	{
		return text;
	}

	@Override
	public void format(StringBuilder result)
	{
		result.append(XmlHtmlUtils.formatHTML(text, properParagraphs));
	}
}
