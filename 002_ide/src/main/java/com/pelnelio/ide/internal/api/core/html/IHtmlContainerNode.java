package com.pelnelio.ide.internal.api.core.html;

import java.util.List;

public interface IHtmlContainerNode extends IHtmlNode
{
	/**
	 * The logical name used by findChild. It is separate from the tag returned by getElement().
	 */
	public String getName();

	/**
	 * Containers set to hide if empty use this result to skip all output.
	 */
	public abstract boolean isEmptyTree();

	public List<IHtmlNode> children();

	public abstract IHtmlNode add(IHtmlNode child);

	/**
	 * Search directly under this section for a node with the matching name.
	 */
	public IHtmlContainerNode findChild(String name);
}
