/*
 * Appends its text exactly as given, with no tag and no escaping.
 */
package com.pelnelio.ide.internal.api.core.html;

public class HtmlRawData extends HtmlNode {
	private String text;

	public HtmlRawData(String text)
	{
		super(null);
		this.text = text;
	}

	@Override
	public void format(StringBuilder result)
	{
		result.append(text);
	}
}
