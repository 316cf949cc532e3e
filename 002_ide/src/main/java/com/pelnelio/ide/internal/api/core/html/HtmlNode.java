/*
 * Provides tag writing and attribute storage for every node type, and subclasses combine them in
 * format(StringBuilder). A null tag makes both tag methods write nothing, so text and raw nodes
 * emit bare content.
 */
package com.pelnelio.ide.internal.api.core.html;

import com.pelnelio.ide.internal.api.core.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base class for data that can be formatted within a document.
 *
 */
public abstract class HtmlNode implements IHtmlNode
{
	private String tag;
	/**
	 * Created on the first non-null set. LinkedHashMap keeps attributes in the order they were
	 * first set.
	 */
	private Map<String, String> attrs;

	public HtmlNode(String tag)
	{
		this.tag = tag;
	}

	@Override
	public String getElement()
	{
		return tag;
	}

	public void formatHeader(StringBuilder result)
	{
		if (tag == null) return;

		result.append('<').append(tag);

		if (attrs != null)
		{
			for (Map.Entry<String, String> ent : attrs.entrySet())
			{
				result.append(" ").append(ent.getKey()).append('=');
				result.append(TextUtils.quote(ent.getValue(), '\"'));
			}
		}

		result.append(">\n");
	}

	public void formatFooter(StringBuilder result)
	{
		if (tag == null) return;

		result.append("</").append(tag).append(">\n");
	}

	@Override
	public String getAttribute(String name)
	{
		return attrs == null ? null : attrs.get(name);
	}

	@Override
	public void setAttribute(String name, String value)
	{
		if (value == null)
		{
			if (attrs != null) attrs.remove(name);
		} else
		{
			if (attrs == null) attrs = new LinkedHashMap<String, String>(1);

			attrs.put(name, value);
		}
	}

	@Override
	public String toString()
	{
		return format();
	}

	@Override
	public void addStyle(String style)
	{
		String existing = getAttribute("style");
		if (existing == null) existing = style;
		else
		{
			// Containment is a plain substring test, so "red" is skipped when the style holds
			// "color: red". Otherwise "; " is inserted unless either side already supplies the
			// semicolon. For example, "a:1" plus "b:2" gives "a:1; b:2".
			if (existing.contains(style.trim())) return;

			if (!existing.trim().endsWith(";") && !style.trim().startsWith(";")) existing += "; ";

			existing += style;
		}

		setAttribute("style", existing);
	}

	@Override
	public String format()
	{
		StringBuilder out = new StringBuilder();
		format(out);
		return out.toString();
	}
}
