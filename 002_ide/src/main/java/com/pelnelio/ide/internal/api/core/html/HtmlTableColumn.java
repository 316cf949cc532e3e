/*
 * Builds a td cell. The one-argument constructor leaves it empty, and the others wrap a node or
 * plain text.
 */
package com.pelnelio.ide.internal.api.core.html;

public class HtmlTableColumn extends HtmlContainerNode {
	public HtmlTableColumn(String name, IHtmlNode node)
	{
		super(name, "td");
		add(node);
	}

	public HtmlTableColumn(String name, String text)
	{
		this(name, new HtmlText(text));
	}

	public HtmlTableColumn(String name)
	{
		super(name, "td");
	}
}
