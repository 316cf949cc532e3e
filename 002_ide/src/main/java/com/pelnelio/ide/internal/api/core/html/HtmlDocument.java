/*
 * Builds the root html element with a head and a body as its two children, in that order, and puts
 * the title into the head. The title string also becomes the container name. CSS and script blocks
 * go into the head as raw, unescaped markup.
 */
package com.pelnelio.ide.internal.api.core.html;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.XmlHtmlUtils;

/**
 * Represents the root of the HTML document
 *
 */
public class HtmlDocument extends HtmlContainerNode {
	private HtmlHead head;
	private HtmlBody body;

	public HtmlDocument(String title) {
		this(title, true);
	}

	public HtmlDocument(String title, boolean useDefaultCSS) {
		super(title, "html");
		head = new HtmlHead(useDefaultCSS);
		body = new HtmlBody();
		add(head);
		add(body);

		head.add(new HtmlTitle(title));
	}

	@Override
	public void formatHeader(StringBuilder result)
	{
		// Emits the XHTML 1.0 Transitional prolog.
		
		result.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		result.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n");
		super.formatHeader(result);
	}

	public HtmlHead head() {
		return head;
	}

	public HtmlBody body() {
		return body;
	}

	public void addCSS(String css)
	{
		head().add(new HtmlRawData("<style type=\"text/css\" media=\"all\">\n" + css + "</style>\n"));
	}

	public void addJavascript(String script)
	{
		head().add(new HtmlRawData("<script type=\"text/javascript\">\n" + script + "</script>\n"));
	}

	/**
	 * Formats the whole document, converts the markup to text with XmlHtmlUtils, and reports
	 * whether anything but whitespace remains.
	 */
	public boolean isEmptyText()
	{
		String all = XmlHtmlUtils.convertHTMLToText(format());
		return TextUtils.isEmpty(all.trim());
	}
}
