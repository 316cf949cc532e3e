/*
 * Holds the string ids used in p2 metadata: eight category ids built from a shared prefix, the
 * capability namespaces that mark base and add-on units of those categories, a few extra
 * namespaces, and a table of display labels for some of them. Everything is static and filled in
 * when the class loads.
 */
package com.pelnelio.ide.internal.api.installer.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Category ids and provided-capability namespaces used in p2 metadata, all starting with
 * "com.pelnelio.ide.p2.".
 */
public class SLSP2MetadataConstants {
	
	/**
	 * Every category id below is this prefix plus a short stem, for example CATEGORY_DEBUG_UI is
	 * "com.pelnelio.ide.p2.debug.ui".
	 */
	private static final String PREFIX = "com.pelnelio.ide.p2."; //$NON-NLS-1$

	/**
	 * A namespace id is a category stem plus one of these suffixes, for example
	 * "com.pelnelio.ide.p2.sdk" + ".base" gives "com.pelnelio.ide.p2.sdk.base".
	 */
	public static final String SUFFIX_BASE = ".base"; //$NON-NLS-1$
	/**
	 * Only namespaces ending in this suffix, plus two metadata ones, are given labels in
	 * namespaceToLabelMap below.
	 */
	public static final String SUFFIX_ADDON = ".addon"; //$NON-NLS-1$

	/*
	 * full list of categories
	 */
	public static final String CATEGORY_KIT = PREFIX + "kit"; //$NON-NLS-1$
	public static final String CATEGORY_PART = PREFIX + "part"; //$NON-NLS-1$
	public static final String CATEGORY_SDK = PREFIX + "sdk"; //$NON-NLS-1$
	public static final String CATEGORY_TOOLCHAIN = PREFIX + "toolchain"; //$NON-NLS-1$
	public static final String CATEGORY_DEBUG = PREFIX + "debug"; //$NON-NLS-1$
	public static final String CATEGORY_DEBUG_UI = PREFIX + "debug.ui"; //$NON-NLS-1$
	public static final String CATEGORY_DOCS = PREFIX + "docs"; //$NON-NLS-1$
	public static final String CATEGORY_PACKAGES = PREFIX + "packages"; //$NON-NLS-1$
	/**
	 * Lists all eight CATEGORY_ constants, ordered alphabetically by their stem after the prefix.
	 */
	public static final String[] allCategories = new String[] { CATEGORY_DEBUG,
			CATEGORY_DEBUG_UI,
			CATEGORY_DOCS,
			CATEGORY_KIT,
			CATEGORY_PACKAGES,
			CATEGORY_PART,
			CATEGORY_SDK,
			CATEGORY_TOOLCHAIN };

	/**
	 * These four are written out in full instead of using PREFIX, but start with the same text;
	 * none of them carries a base or add-on suffix.
	 */
	public static final String NAMESPACE_PROVIDES_PART_COMPATIBILITY = "com.pelnelio.ide.p2.part.compatibility"; //$NON-NLS-1$
	public static final String NAMESPACE_PROVIDES_PART_METADATA = "com.pelnelio.ide.p2.part.metadata"; //$NON-NLS-1$
	public static final String NAMESPACE_PROVIDES_KIT_METADATA = "com.pelnelio.ide.p2.kit.metadata"; //$NON-NLS-1$
	public static final String NAMESPACE_REPLACES_FEATURES = "com.pelnelio.ide.p2.replaces.features"; //$NON-NLS-1$


	/*
	 * base namespaces provided
	 */

	public static final String NAMESPACE_PROVIDES_PART_BASE = "com.pelnelio.ide.p2.part"+SUFFIX_BASE; //$NON-NLS-1$
	/**
	 * Part, kit, sdk, toolchain and debug each have both a base and an add-on namespace.
	 */
	public static final String NAMESPACE_PROVIDES_PART_ADDON = "com.pelnelio.ide.p2.part"+SUFFIX_ADDON; //$NON-NLS-1$
	public static final String NAMESPACE_PROVIDES_KIT_BASE = "com.pelnelio.ide.p2.kit"+SUFFIX_BASE; //$NON-NLS-1$
	public static final String NAMESPACE_PROVIDES_KIT_ADDON = "com.pelnelio.ide.p2.kit"+SUFFIX_ADDON; //$NON-NLS-1$
	public static final String NAMESPACE_PROVIDES_SDK_BASE = "com.pelnelio.ide.p2.sdk"+SUFFIX_BASE; //$NON-NLS-1$
	public static final String NAMESPACE_PROVIDES_SDK_ADDON = "com.pelnelio.ide.p2.sdk"+SUFFIX_ADDON; //$NON-NLS-1$
	public static final String NAMESPACE_PROVIDES_TOOLCHAIN_BASE = "com.pelnelio.ide.p2.toolchain"+SUFFIX_BASE; //$NON-NLS-1$
	public static final String NAMESPACE_PROVIDES_TOOLCHAIN_ADDON = "com.pelnelio.ide.p2.toolchain"+SUFFIX_ADDON; //$NON-NLS-1$
	public static final String NAMESPACE_PROVIDES_DEBUG_BASE = "com.pelnelio.ide.p2.debug"+SUFFIX_BASE; //$NON-NLS-1$
	/**
	 * debug.ui only has a base namespace, "com.pelnelio.ide.p2.debug.ui.base", while docs and
	 * packages below only have add-on ones.
	 */
	public static final String NAMESPACE_PROVIDES_DEBUG_UI_BASE = "com.pelnelio.ide.p2.debug.ui"+SUFFIX_BASE; //$NON-NLS-1$
	public static final String NAMESPACE_PROVIDES_DEBUG_ADDON = "com.pelnelio.ide.p2.debug"+SUFFIX_ADDON; //$NON-NLS-1$
	public static final String NAMESPACE_PROVIDES_DOCS_ADDON = "com.pelnelio.ide.p2.docs"+SUFFIX_ADDON; //$NON-NLS-1$
	public static final String NAMESPACE_PROVIDES_PACKAGES_ADDON = "com.pelnelio.ide.p2.packages"+SUFFIX_ADDON; //$NON-NLS-1$
	
	/*
	 * namespaces with human readable labels
	 */
	public static final Map<String, String> namespaceToLabelMap = new HashMap<String, String>();
	static {
		// Nine labels: one for each of the seven add-on namespaces plus the part and kit metadata
		// namespaces. Base namespaces, the part compatibility namespace and the replaces-features
		// namespace have no entry, so get on them returns null.
		namespaceToLabelMap.put(NAMESPACE_PROVIDES_DEBUG_ADDON, "Debug Support");
		namespaceToLabelMap.put(NAMESPACE_PROVIDES_DOCS_ADDON, "Documentation");
		namespaceToLabelMap.put(NAMESPACE_PROVIDES_SDK_ADDON, "SDKs");
		namespaceToLabelMap.put(NAMESPACE_PROVIDES_TOOLCHAIN_ADDON, "Toolchains");
		namespaceToLabelMap.put(NAMESPACE_PROVIDES_PACKAGES_ADDON, "Installable Packages");
		namespaceToLabelMap.put(NAMESPACE_PROVIDES_PART_ADDON, "Part Support");
		namespaceToLabelMap.put(NAMESPACE_PROVIDES_KIT_ADDON, "Kit Support");
		namespaceToLabelMap.put(NAMESPACE_PROVIDES_PART_METADATA, "Part Metadata");
		namespaceToLabelMap.put(NAMESPACE_PROVIDES_KIT_METADATA, "Kit Metadata");
	}
}
