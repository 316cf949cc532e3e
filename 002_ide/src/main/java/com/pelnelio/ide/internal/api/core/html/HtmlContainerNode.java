/*
 * Keeps an ordered list of child nodes and writes them between its own opening and closing tags.
 * format is final, so subclasses change the output through formatHeader, formatFooter or
 * formatChild. The name is kept apart from the tag, and it is what findChild matches, looking only
 * at direct children.
 */
package com.pelnelio.ide.internal.api.core.html;

import java.util.ArrayList;
import java.util.List;

public class HtmlContainerNode extends HtmlNode implements IHtmlContainerNode
{
	private String name;
	private boolean hideIfEmpty;

	protected List<IHtmlNode> kids = new ArrayList<IHtmlNode>(1);

	public HtmlContainerNode(String name, String tag)
	{
		super(tag);
		this.name = name;
	}

	public void setName(String value)
	{
		name = value;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public boolean isEmptyTree()
	{
		// Only container children are checked, so leaves such as text never make a tree non-empty;
		// a node holding just text counts as empty, and with hideIfEmpty set it writes nothing at
		// all.
		for (IHtmlNode kid : kids)
		{
			if (kid instanceof IHtmlContainerNode)
			{
				IHtmlContainerNode node = (IHtmlContainerNode) kid;
				if (!node.isEmptyTree()) return false;
			}
		}

		return true;
	}

	@Override
	public List<IHtmlNode> children()
	{
		return kids;
	}

	@Override
	public IHtmlNode add(IHtmlNode child)
	{
		kids.add(child);
		return child;
	}

	public void formatChild(StringBuilder out, IHtmlNode child)
	{
		child.format(out);
	}

	@Override
	public final void format(StringBuilder result)
	{
		if (hideIfEmpty && isEmptyTree()) return;

		formatHeader(result);

		for (IHtmlNode kid : children())
		{
			formatChild(result, kid);
		}

		formatFooter(result);
	}

	@Override
	public IHtmlContainerNode findChild(String name)
	{
		for (IHtmlNode child : children())
		{
			if (child instanceof IHtmlContainerNode)
			{
				if (((IHtmlContainerNode) child).getName().equals(name)) return (IHtmlContainerNode) child;
			}
		}

		return null;
	}

	public void setHideIfEmpty(boolean hideIfEmpty)
	{
		this.hideIfEmpty = hideIfEmpty;
	}
}
