/*
 * URI-backed folder entry with flags for including all files and all subfolders.
 */
package com.pelnelio.ide.internal.api.project.core.model;

public interface MFolderContent extends MContent, MFolderEntry {
	boolean isIncludeAllFiles();

	void setIncludeAllFiles(boolean value);

	boolean isIncludeAllFolders();

	void setIncludeAllFolders(boolean value);
}
