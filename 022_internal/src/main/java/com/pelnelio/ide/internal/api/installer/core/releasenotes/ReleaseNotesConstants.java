/*
 * Directory names, file-name regexes and p2 property keys shared by the installation and p2
 * readers. The file-name patterns are whole-name regexes, applied with String.matches or
 * Matcher.matches.
 */
package com.pelnelio.ide.internal.api.installer.core.releasenotes;

/**
 * Global constants for release notes reading.
 */
public final class ReleaseNotesConstants {

	public static final String NO_CATEGORY = "NO_CATEGORY";

	/**
	 * A regex matched against the whole directory name, e.g. "com.pelnelio.foo_1.0.0".
	 */
	public static final String FEATURE_DIR_PATTERN = "com\\.pelnelio\\..*";
	/**
	 * Relative path appended to the installation location.
	 */
	public static final String FEATURES_DIR_NAME = "common/features";
	public static final String RELEASE_NOTES_DIR_NAME = "release_notes";
	public static final String KNOWN_ISSUES_FILE_PATTERN = "known_issues\\.txt";
	/**
	 * Group 1 holds the version text, which getVersion reads, e.g. "version_5.1.0.beta.txt" gives
	 * "5.1.0.beta" and "version_next.txt" gives "next".
	 */
	public static final String RELEASE_NOTES_FILE_PATTERN = "version_(\\d+\\.\\d+\\.\\d+(\\.\\S+)?|next)\\.txt";

	public static final String P2_PROPERTY_DESCRIPTION = "com.pelnelio.studio.description";
	public static final String P2_PROPERTY_KNOWN_ISSUES = "com.pelnelio.studio.knownIssues";
	/**
	 * Keys are this prefix plus a version, e.g. the prefix followed by "5.1.0".
	 */
	public static final String P2_PROPERTY_RELEASE_NOTES_VERSION_PREFIX = "com.pelnelio.studio.releaseNotes.version.";
	public static final String PRODUCT_FEATURE_PREFIX = "com.pelnelio.sls.product-feature";
	public static final String WELCOME_TXT_FILENAME = "welcome.txt";
	
	
}
