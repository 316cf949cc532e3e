/*
 * Holds the option keys and fixed option values that scripts put in an options map when creating
 * projects; it has no methods. The project and template script modules both extend it, so one set
 * of keys serves both. Most values are string literals, but the artifact-type and import-mode
 * values come from enum toString calls.
 */
package com.pelnelio.ide.project.core.scripting;

import com.pelnelio.ide.core.ScriptReferenced;
import com.pelnelio.ide.internal.api.project.core.IProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.ImportMode;

@ScriptReferenced
public interface ISLSProjectCreation {

	// ProjectCreationOptionsKeys
	public static final String OPTION_PROJECT_NAME = "projectName"; //$NON-NLS-1$
	public static final String OPTION_PROJECT_LOCATION = "projectLocation"; //$NON-NLS-1$
	public static final String OPTION_PROJECT_DESTINATION = "projectDestination"; //$NON-NLS-1$
	public static final String OPTION_CONTENT_ROOT = "contentRoot"; //$NON-NLS-1$
	public static final String OPTION_KIT_ID = "kitID"; //$NON-NLS-1$
	public static final String OPTION_PART_ID = "partID"; //$NON-NLS-1$
	public static final String OPTION_SDK_ID = "sdkID"; //$NON-NLS-1$
	public static final String OPTION_TOOLCHAIN_ID = "toolchainID"; //$NON-NLS-1$
	public static final String OPTION_STOCK_CONFIGURATIONS = "stockConfigurations"; //$NON-NLS-1$
	public static final String OPTION_CURRENT_CONFIGURATION = "currentConfigurations"; //$NON-NLS-1$
	public static final String OPTION_NO_AUTO_ENABLE = "noAutoEnable"; //$NON-NLS-1$
	public static final String OPTION_NO_AUTO_UNIQUIFY_PROJECT_NAME = "noAutoUniquifyProjectName"; //$NON-NLS-1$

	public static final String OPTION_BUILD_ARTIFACT_TYPE = "buildArtifactType"; //$NON-NLS-1$
	/**
	 * Values for OPTION_BUILD_ARTIFACT_TYPE come from toString, so they match the enum's text, not
	 * a fixed literal. That also makes them runtime-initialized rather than compile-time
	 * constants, so they cannot be used as switch case labels.
	 */
	public static final String BUILD_ARTIFACT_TYPE_EXE = IProjectDescriptor.BuildArtifactType.EXE.toString();
	/**
	 * The library choice maps to the static-library artifact type, so a script asking for a
	 * library gets STATIC_LIB.
	 */
	public static final String BUILD_ARTIFACT_TYPE_LIBRARY = IProjectDescriptor.BuildArtifactType.STATIC_LIB.toString();

	public static final String OPTION_IMPORT_MODE = "importMode"; //$NON-NLS-1$
	/**
	 * Values for OPTION_IMPORT_MODE; each one is the toString of the ImportMode constant with the
	 * same name, so a script passing one of these strings picks that mode.
	 */
	public static final String IMPORT_MODE_COPY = ImportMode.COPY.toString();
	public static final String IMPORT_MODE_LINK = ImportMode.LINK.toString();
	public static final String IMPORT_MODE_IN_PLACE = ImportMode.IN_PLACE.toString();
	public static final String IMPORT_MODE_LINK_LIBRARIES = ImportMode.LINK_LIBRARIES.toString();

	public static final String OPTION_INDEXER_ID = "indexerId"; //$NON-NLS-1$

	/**
	 * Values for OPTION_INDEXER_ID; both are CDT indexer identifiers, one for the null indexer and
	 * one for the fast indexer.
	 */
	public static final String INDEXER_ID_NULL = "org.eclipse.cdt.core.nullindexer"; //$NON-NLS-1$
	public static final String INDEXER_ID_FAST = "org.eclipse.cdt.core.fastIndexer"; //$NON-NLS-1$
}
