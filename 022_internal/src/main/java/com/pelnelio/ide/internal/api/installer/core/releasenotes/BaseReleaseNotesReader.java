/*
 * Holds what a release-notes reader produces: a welcome text and two maps from category to item
 * lists. Subclasses fill these fields in their constructors, and callers read them through the
 * getters.
 */
package com.pelnelio.ide.internal.api.installer.core.releasenotes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseReleaseNotesReader {

	protected String welcomeText;
	protected Map<String, List<ReleaseNotesItem>> releaseNotes = new LinkedHashMap<>();
	protected Map<String, List<ReleaseNotesItem>> knownIssues = new LinkedHashMap<>();

	public Map<String, List<ReleaseNotesItem>> getKnownIssues() {
		return knownIssues;
	}

	public Map<String, List<ReleaseNotesItem>> getReleaseNotes() {
		return releaseNotes;
	}
	
	public String getWelcomeText() {
		return welcomeText;
	}

	protected void addReleaseItem(Map<String, List<ReleaseNotesItem>> releaseNotesItemsMap, final String category,
			final ReleaseNotesItem item) {
		// A category's list is created on its first item. The LinkedHashMap keeps categories in
		// the order they were first seen.
		List<ReleaseNotesItem> list = releaseNotesItemsMap.get(category);
		if (list == null) {
			list = new ArrayList<>();
			releaseNotesItemsMap.put(category, list);
		}
		list.add(item);
	}
	
}
