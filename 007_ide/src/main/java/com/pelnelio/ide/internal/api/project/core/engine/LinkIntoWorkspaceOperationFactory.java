/*
 * Picks the workspace operation that adds each folder or file of project content. A folder is
 * linked unless its content already sits where the project expects it, in which case a real folder
 * is created; a file content entry, or any entry with a file, is linked.
 */
package com.pelnelio.ide.internal.api.project.core.engine;

import com.pelnelio.ide.internal.api.project.core.engine.operations.CreateProjectFolderOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IAddToProjectEngineOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.LinkProjectFileOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.LinkProjectFolderOperation;
import com.pelnelio.ide.internal.api.project.core.model.MContent;
import com.pelnelio.ide.internal.api.project.core.model.MFileEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFolderContent;
import com.pelnelio.ide.internal.api.project.core.model.MFolderEntry;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.MSelectable;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.URIUtil;

/**
 * Creates operations that link project content into the workspace, creating folders
 * in place where no link is needed.
 */
public class LinkIntoWorkspaceOperationFactory extends BaseWorkspaceOperationFactory {

	/**
	 * Only folders added by CreateProjectFolderOperation are entered; linked folders are not
	 * walked into.
	 */
	@Override
	public boolean shouldEnter(IProjectEngineSession session, MFolderEntry entry, IAddToProjectEngineOperation folderOperation) {
		return folderOperation instanceof CreateProjectFolderOperation;
	}
	
	@Override
	public IAddToProjectEngineOperation createAddProjectFolderOperation(IProjectEngineSession session, File containerFile, IPath projectPath, File contentFolder,
			MFolderEntry entry, MSelectable selector) {
		// Entries that are not folder content get no operation (null).
		if (entry instanceof MFolderContent) {
			MFolderContent content = (MFolderContent) entry;
			URI contentURI = resolveURI(session, contentFolder, content);
			// The target is the project root plus the relative project path; a root of file:/ws/p/
			// and a path of /src give file:/ws/p/src.
			URI projectURI = URIUtil.append(session.getProjectRoot(), projectPath.makeRelative().toPortableString());
			
			// If content is already in the place we want it to be, we don't need to bother with linking
			boolean needsLink;
			if (content != null && projectURI.equals(contentURI)) {
				needsLink = false;
			} else
			if (content != null
					&& (selector == null || !(selector.eContainer() instanceof MProject))
					&& !(content.eContainer() instanceof MFolderContent && ((MFolderContent) content.eContainer()).isVirtual())
					&& contentFolder.getParentFile().equals(containerFile)) {
				needsLink = false;
			} else {
				needsLink = true;
			}

			if (needsLink) {
				return new LinkProjectFolderOperation(session, containerFile, projectPath, contentFolder, content, selector);
			} else {
				return new CreateProjectFolderOperation(session, projectPath, contentFolder, content, selector);
			}
		}
		return null;
	}
	
	/**
	 * Tried in this order: a virtual folder's own URI, then the URI of a file that exists, then
	 * the project model's resolution of the content URI. It returns null when the content is null
	 * and the file is missing.
	 */
	private static URI resolveURI(IProjectEngineSession session, File contentFile, MContent content) {
		if (content instanceof MFolderContent && ((MFolderContent)content).isVirtual()) {
			return URI.create(content.getUri());
		} else if (contentFile.exists()) {
			return contentFile.toURI();
		} else if (content != null) {
			return session.getProjectModel().resolveURI(content.getUri(), content instanceof MFolderContent);
		}
		return null;
	}

	@Override
	public IAddToProjectEngineOperation createAddProjectFileOperation(IProjectEngineSession session, File containerFile, IPath projectPath, File contentFile, MFileEntry entry,
			MSelectable selector) throws IOException {
		// A file content entry is linked with its content and selector. Any other entry with a
		// file links only the bare file, and an entry with neither gets null.
		if (entry instanceof MContent) {
			return new LinkProjectFileOperation(session, containerFile, projectPath, contentFile, (MContent) entry, selector);
		} else if (contentFile != null) {
			return new LinkProjectFileOperation(session, containerFile, projectPath, contentFile, null, null);
		}
		return null;
	}
}
