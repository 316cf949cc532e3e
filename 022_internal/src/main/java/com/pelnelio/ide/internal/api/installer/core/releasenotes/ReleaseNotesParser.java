/*
 * Turns release notes text into ReleaseNotesItem objects, grouped by category, in a map the caller
 * supplies. The constructors fix a version label, built from the id, feature label and version,
 * that every parsed item carries. parse then reads trimmed lines: an optional leading <date> line,
 * and [[category]] lines that each start a new item. Each plain line is appended to the current
 * item. addItemToCategory merges items with equal text and redirects NO_CATEGORY to the target set
 * by setNoCategoryTarget. One parser can fill the same map across several calls, so the entries
 * merge.
 */
package com.pelnelio.ide.internal.api.installer.core.releasenotes;

import com.pelnelio.ide.internal.api.core.Policy;
import com.pelnelio.ide.internal.installer.core.Activator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.framework.Version;

public class ReleaseNotesParser {

	/**
	 * Lines are matched in full after trimming: "[[Bugs]]" yields category "Bugs", and "<150301>"
	 * yields date "150301".
	 */
	private static final String CATEGORY_PATTERN = "\\[\\[(.+)\\]\\]";
	private static final String DATE_PATTERN = "<(.+)>";

	private String sourceLocation;
	private String formattedVersion;

	private String noCategory;

	/**
	 * Source location is displayed in error messages.
	 */
	public ReleaseNotesParser(String sourceLocation, String id,
			String featureLabel, Version version) {

		this.sourceLocation = sourceLocation;

		createFormattedVersion(id, featureLabel, version);
	}

	public ReleaseNotesParser(String property, String id, String featureLabel, String version) {

		// Here the source location named in error messages is built from the id and the property,
		// as in "id#property".
		this.sourceLocation = id + "#" + property;

		createFormattedVersion(id, featureLabel, version);
	}

	/**
	 * With id "a.b" and version 1.0, a null label gives "a.b (1.0)" and label "A" gives "A (a.b
	 * 1.0)". Without a version these become "a.b" and "A (a.b)".
	 */
	protected void createFormattedVersion(String id, String featureLabel, Object version) {
		if (version != null) {
			if (featureLabel == null || id.equals(featureLabel)) {
				this.formattedVersion = MessageFormat.format("{0} ({1})", id,
						version);
			} else {
				this.formattedVersion = MessageFormat.format("{0} ({1} {2})",
						featureLabel, id, version);
			}
		} else {
			if (featureLabel == null || id.equals(featureLabel)) {
				this.formattedVersion = id;
			} else {
				this.formattedVersion = MessageFormat.format("{0} ({1})",
						featureLabel, id);
			}
		}
	}

	/**
	 * If the category NO_CATEGORY was used in a release notes element, redirect
	 * it to this category.
	 */
	public void setNoCategoryTarget(String noCategory) {
		this.noCategory = noCategory;
	}


	/**
	 * Each category block becomes one item, whose text is all of its lines joined. Two consecutive
	 * category lines produce an item with empty text.
	 */
	public void parse(String fileContents, Map<String, List<ReleaseNotesItem>> categoryToItems) {

		BufferedReader reader = null;

		try {
			Pattern datePattern = Pattern.compile(DATE_PATTERN);
			String date = null;

			Pattern categoryPattern = Pattern.compile(CATEGORY_PATTERN);
			String currentCategory = null;
			StringBuilder currentItem = new StringBuilder();

			reader = new BufferedReader(new StringReader(fileContents));

			String line = null;
			while (true) {
				line = getTrimmedLine(reader);
				if (line == null) {
					// Finish up the last item
					if (currentCategory != null) {
						addItemToCategory(categoryToItems, currentCategory, new ReleaseNotesItem(currentItem
								.toString(), date, this.formattedVersion));
					}
					break;
				}

				if (line.length() == 0) {
					// Blank lines are ignored
					continue;
				}

				// The date is looked for only on the first non-blank line. If that line is not a
				// date, today's date is used and the line is processed as content.
				if (date == null) {
					Matcher dateMatcher = datePattern.matcher(line);
					if (dateMatcher.matches()) {
						date = dateMatcher.group(1);
						continue;
					}

					// Default date
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");
					date = dateFormat.format(new Date());
				}

				Matcher categoryMatcher = categoryPattern.matcher(line);
				if (categoryMatcher.matches()) {
					String newCategory = categoryMatcher.group(1);
					throwIfNull(newCategory, "Could not parse category line: " + line
							+ " in " + this.sourceLocation);

					// A new category line closes the block before it, so an item runs until the
					// next category line or the end of input.
					if (currentCategory != null) {
						addItemToCategory(categoryToItems, currentCategory, new ReleaseNotesItem(currentItem
								.toString(), date, this.formattedVersion));
					}

					currentCategory = newCategory;
					currentItem = new StringBuilder();
				} else {
					// Text that appears before any category line aborts parsing with an
					// IllegalStateException.
					throwIfNull(currentCategory, "ReleaseNotesItem has no category: " + line
							+ " in " + this.sourceLocation);

					// Lines are stored trimmed, each followed by a newline, so indentation in the
					// source is lost.
					currentItem.append(line);
					currentItem.append('\n');
				}
			}
		} catch (Exception e) {
			// Every failure is logged. Only IllegalStateException is rethrown; other exceptions
			// are swallowed, and the map keeps the items already added.
			Activator.reporter.logError(MessageFormat.format(
					"Couldn''t parse file: {0}\nSee http://wiki.example/do/view/MCU/Systems/SLSFeatureCreation for the format to use",
					this.sourceLocation), e);
			if (e instanceof IllegalStateException) {
				throw (IllegalStateException) e;
			}
		} finally {
			// The reader is closed on every path, including after a rethrow.
			Policy.close(reader);
		}
	}

	private String getTrimmedLine(BufferedReader reader) throws IOException {
		String line = reader.readLine();
		if (line != null) {
			line = line.trim();
		}
		return line;
	}

	private void throwIfNull(String check, String message) {
		if (check == null) {
			throw new IllegalStateException(message);
		}
	}

	private void addItemToCategory(Map<String, List<ReleaseNotesItem>> categoryToItems,
			String category, ReleaseNotesItem item) {

		// If an item is inadvertently put into NO_CATEGORY, redirect it to a
		// real category.
		if (category.equals("NO_CATEGORY")) {
			// Without a redirect target, NO_CATEGORY items are dropped.
			if (this.noCategory == null) {
				return;
			}
			category = this.noCategory;
		}

		List<ReleaseNotesItem> individualItems = categoryToItems.get(category);
		if (individualItems == null) {
			individualItems = new ArrayList<ReleaseNotesItem>();
			categoryToItems.put(category, individualItems);
		}

		// When writing the output you want to combine the version information
		// for duplicate entries.
		for (ReleaseNotesItem existing : individualItems) {
			// An item whose text equals an existing entry is not added. Its versions are appended
			// to that entry instead, so one note lists every feature that declares it.
			if (existing.getValue().equals(item.getValue())) {
				existing.getVersions().addAll(item.getVersions());
				return;
			}
		}
		individualItems.add(item);

	}

}
