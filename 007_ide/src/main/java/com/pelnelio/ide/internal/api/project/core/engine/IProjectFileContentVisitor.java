package com.pelnelio.ide.internal.api.project.core.engine;

import com.pelnelio.ide.internal.api.project.core.model.MEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFileEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFolderEntry;
import com.pelnelio.ide.internal.api.project.core.model.MSelectable;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;

/**
 * Callbacks for walking a folder entry. preVisit comes before the folder, visit once per file
 * entry, visitFailed for an entry that raised an IOException, and postVisit just before leaving.
 * projectPath is always relative to the project.
 */
public interface IProjectFileContentVisitor {

	/**
	 * Notifies the visitor before a folder is visited.
	 *
	 * @param folder the folder entry
	 * @param containerFile the container folder
	 * @param projectPath the project relative target path
	 * @param selector the selector
	 * @param contentFolder the folder entry content
	 *
	 * @return the visitor's result for this folder
	 */
	public boolean preVisit(MFolderEntry folder, File containerFile, IPath projectPath, MSelectable selector, File contentFolder);

	/**
	 * Call back to notify visitor of a failure.
	 *
	 * @param container the folder entry that holds the entry
	 * @param containerFile the container folder
	 * @param projectPath the project relative target path
	 * @param entry the entry that failed
	 * @param selector the selector
	 * @param entryFile the file or folder of the entry that failed
	 * @param exc the exception at the origin of the failure
	 */
	public void visitFailed(MFolderEntry container, File containerFile, IPath projectPath, MEntry entry, MSelectable selector, File entryFile, IOException exc);

	/**
	 * Visits a file entry.
	 *
	 * @param container the folder entry that holds the file entry
	 * @param containerFile the container folder
	 * @param projectPath the project relative target path
	 * @param entry the file entry
	 * @param selector the selector
	 * @param contentFile the file entry content
	 */
	public void visit(MFolderEntry container, File containerFile, IPath projectPath, MFileEntry entry, MSelectable selector, File contentFile);

	/**
	 * Send a notification to visitor just before leaving the folder.
	 *
	 * @param folder the folder entry
	 * @param projectPath the project relative target path
	 * @param contentFolder the folder entry content
	 *
	 * @return the visitor's result for this folder
	 */
	public boolean postVisit(MFolderEntry folder, IPath projectPath, File contentFolder);

}
