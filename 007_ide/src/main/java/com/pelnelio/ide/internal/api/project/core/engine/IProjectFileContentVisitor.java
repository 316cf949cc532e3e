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
	 * @param contentFolder the folder entry content
	 * @param projectPath the project relative target path
	 * @param selector the selector
	 * @param containerFolder the container folder
	 *
	 * @return the visitor's result for this folder
	 */
	public boolean preVisit(MFolderEntry folder, File contentFolder, IPath projectPath, MSelectable selector, File containerFolder);

	/**
	 * Call back to notify visitor of a failure.
	 *
	 * @param folder the folder entry
	 * @param contentFolder the folder entry content
	 * @param projectPath the project relative target path
	 * @param entry the entry that failed
	 * @param selector the selector
	 * @param containerFolder the container folder
	 * @param exc the exception at the origin of the failure
	 */
	public void visitFailed(MFolderEntry folder, File contentFolder, IPath projectPath, MEntry entry, MSelectable selector, File containerFolder, IOException exc);

	/**
	 * Visits a file entry.
	 *
	 * @param folder the folder entry
	 * @param contentFolder the folder entry content
	 * @param projectPath the project relative target path
	 * @param entry the file entry
	 * @param selector the selector
	 * @param containerFile the container file
	 */
	public void visit(MFolderEntry folder, File contentFolder, IPath projectPath, MFileEntry entry, MSelectable selector, File containerFile);

	/**
	 * Send a notification to visitor just before leaving the folder.
	 *
	 * @param folder the folder entry
	 * @param projectPath the project relative target path
	 * @param containerFolder the container folder
	 *
	 * @return the visitor's result for this folder
	 */
	public boolean postVisit(MFolderEntry folder, IPath projectPath, File containerFolder);

}
