package com.pelnelio.ide.internal.api.core.html;

/**
 * A heading node layered directly on a tag, without the polymorphic
 * HtmlContainerNode that is used elsewhere.
 *
 */
public class HtmlHeading extends HtmlNode {
	private String text;

	public HtmlHeading(int level, String text)
	{
		// The level is not checked. For example, 2 gives "h2". The text is appended unescaped.
		super("h" + level);
		this.text = text;
	}

	@Override
	public void format(StringBuilder result)
	{
		formatHeader(result);
		result.append(text);
		formatFooter(result);
	}
}
