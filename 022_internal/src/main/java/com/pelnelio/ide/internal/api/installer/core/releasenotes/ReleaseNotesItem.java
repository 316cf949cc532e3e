/*
 * Holds one release note entry: its text, a date string, and a list of version labels. The parser
 * appends to that list when identical text appears again.
 */
package com.pelnelio.ide.internal.api.installer.core.releasenotes;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ReleaseNotesItem implements Comparable<ReleaseNotesItem> {

	private String value;
	private String date;
	/**
	 * The list is mutable, and getVersions hands out this same list, so callers that add to it
	 * change the item.
	 */
	List<String> versions = new ArrayList<String>();

	public ReleaseNotesItem(String value, String date, String version) {
		this.value = value;
		this.date = date;
		// A null version leaves the list empty, and the formatter then shows no details link for
		// the item.
		if (version != null) {
			this.versions.add(version);
		}
	}

	public String getValue() {
		return this.value;
	}

	public String getDate() {
		return this.date;
	}

	public List<String> getVersions() {
		return this.versions;
	}

	@Override
	public int compareTo(ReleaseNotesItem other) {
		// Sorting is descending by date string, so "150301" comes before "141201"; the comparison
		// is purely lexical.
		return other.getDate().compareTo(this.date);
	}

	@Override
	public String toString() {
		return MessageFormat.format("<{0}:v{1}>\n{2}", this.date, this.versions, this.value);
	}


}
