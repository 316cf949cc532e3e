/*
 * Builds a tr element, wrapping each child that is not already a HtmlTableColumn in an unnamed td
 * cell.
 */
package com.pelnelio.ide.internal.api.core.html;

public class HtmlTableRow extends HtmlContainerNode
{
	public HtmlTableRow(String name, IHtmlNode... children)
	{
		super(name, "tr");

		for (IHtmlNode node : children)
		{
			if (!(node instanceof HtmlTableColumn))
				children().add(new HtmlTableColumn(null, node));
			else
				children().add(node);
		}
	}
}
