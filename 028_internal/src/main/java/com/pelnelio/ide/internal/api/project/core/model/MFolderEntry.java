/*
 * Folder node holding child folders and files, so the project tree nests recursively.
 */
package com.pelnelio.ide.internal.api.project.core.model;

import org.eclipse.emf.common.util.EList;

public interface MFolderEntry extends MEntry {
	EList<MFolderEntry> getFolders();

	EList<MFileEntry> getFiles();
}
