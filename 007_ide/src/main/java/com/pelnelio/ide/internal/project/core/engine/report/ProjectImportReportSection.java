/*
 * Renders one section of a project import report as an HTML div holding a heading and, when info
 * lines are given, a blockquote with one paragraph per line.
 */
package com.pelnelio.ide.internal.project.core.engine.report;

import com.pelnelio.ide.internal.api.core.html.HtmlContainerNode;
import com.pelnelio.ide.internal.api.core.html.HtmlHeading;
import com.pelnelio.ide.internal.api.core.html.HtmlParagraph;

public class ProjectImportReportSection extends HtmlContainerNode {

	public ProjectImportReportSection(String id, int level, String label, String... infoLines) {
		super(id, "div");
		add(new HtmlHeading(level, label));
		// With no varargs, no blockquote is added and the section is a bare heading.
		if(infoLines.length>0) {
		    HtmlContainerNode quote = new HtmlContainerNode("quote", "blockquote");
		    add(quote);
			for(String info: infoLines) {
				quote.add(new HtmlParagraph(info));
			}
		}
	}
	@Override
	public void formatFooter(StringBuilder buffer) {
		// The empty paragraph is written ahead of the container's own footer output, giving a
		// break after the section.
		buffer.append("<p/>\n");
		super.formatFooter(buffer);
	}
}
