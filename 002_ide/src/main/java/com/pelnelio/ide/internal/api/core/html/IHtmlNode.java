package com.pelnelio.ide.internal.api.core.html;

/**
 * getElement() may return null for nodes that write no tag, such as text and raw data.
 * format(StringBuilder) appends to the buffer and never clears it.
 */
public interface IHtmlNode
{
	/**
	 * Returns the HTML tag name of the element that is represented by this node.
	 *
	 * @return  A string.
	 */
	public String getElement();

	/**
	 * Formats this node into a StringBuilder.
	 *
	 * @param buffer  A StringBuilder object to populate with the contents of this node.
	 */
	public void format(StringBuilder buffer);

	/**
	 * Returns the contents of this node as a String.
	 *
	 * @return  A string.
	 */
	public String format();

	/**
	 * Sets the given attribute on this HTML node.
	 *
	 * @param name  The case-sensitive name of the attribute to set.
	 * @param value The new string value of the attribute.
	 */
	public void setAttribute(String name, String value);

	/**
	 * Gets the current value of the given attributes.
	 *
	 * @param name  The case-sensitive name of the attribute to get.
	 * @return      A string, or null if the attribute is not set.
	 */
	public String getAttribute(String name);

	/**
	 * Adds the given style to this node.  If the style text is already present,
	 * it is not added again.
	 *
	 * @param style   The style to add to this node.
	 */
	public void addStyle(String style);
}
