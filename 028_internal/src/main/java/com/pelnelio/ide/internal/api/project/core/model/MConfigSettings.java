/*
 * Build settings shared by projects and configurations: source folders, excluded paths, output
 * file base, modules and pre-build and post-build steps.
 */
package com.pelnelio.ide.internal.api.project.core.model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

public interface MConfigSettings extends EObject {
	EList<String> getSourceFolders();

	EList<String> getExcludedPaths();

	String getOutputFileBase();

	void setOutputFileBase(String value);

	/**
	 * Maps an entry to its own settings site, so a single file or folder can carry its own
	 * options.
	 */
	EMap<MEntry, MSettingsSite> getEntrySettings();

	EList<MModule> getModules();

	String getPrebuildStep();

	void setPrebuildStep(String value);

	String getPostbuildStep();

	void setPostbuildStep(String value);
}
