/*
 * Builds add-to-project operations for content that may already sit inside the project directory.
 * Each folder or file entry first goes through exists: a resource already in the project, or
 * content whose resolved location equals the target path under the project location, gets no
 * operation (null). Otherwise shouldLink picks a link or a create/copy. Non-builtin entries are
 * linked unless identityInProject finds their content at the target path under the session's
 * project root, and builtin entries follow their own linked flag. Only non-MContent folders are
 * entered.
 */
package com.pelnelio.ide.internal.api.project.core.engine;

import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.project.core.engine.operations.CopyProjectFileOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.CreateProjectFolderOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IAddToProjectEngineOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.LinkProjectFileOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.LinkProjectFolderOperation;
import com.pelnelio.ide.internal.api.project.core.model.MContent;
import com.pelnelio.ide.internal.api.project.core.model.MEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFileEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFolderContent;
import com.pelnelio.ide.internal.api.project.core.model.MFolderEntry;
import com.pelnelio.ide.internal.api.project.core.model.MSelectable;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.eclipse.core.runtime.IPath;

public class CreateInPlaceOperationFactory extends BaseWorkspaceOperationFactory {

	/*
	 * True if the project already has the resource, or the candidate's content lies at the
	 * given path inside the project location.
	 */
	protected boolean exists(IProjectEngineSession session, IPath projectPath, MEntry candidate) {

		if (candidate == null) {
			return false;
		}

		// Checked before any URI work, so an existing resource counts even for entries that are
		// not MContent or whose URI cannot be resolved.
		if (session.getProjectDescriptor().getProject().exists(projectPath)) {
			return true;
		}

		if (candidate instanceof MContent) {
			try {
				URI uri = session.getProjectModel().resolveURI(((MContent) candidate).getUri(), candidate instanceof MFolderContent);

				IPath contentPath = URIUtils.resolveURIToPath(uri);
				IPath root = session.getProjectDescriptor().getProject().getLocation();

				// Content outside the project location, or a project without a location, is not
				// already in place.
				if (root == null || !root.isPrefixOf(contentPath)) {
					return false;
				} else {
					// Example: location /ws/p and content /ws/p/src/a.c leave src/a.c after
					// dropping 2 segments. The device is cleared because removeFirstSegments keeps
					// it, and projectPath has none to compare against.
					IPath expProjectPath = contentPath.removeFirstSegments(root.segmentCount()).setDevice(null);
					return expProjectPath.equals(projectPath);
				}
			} catch (IllegalArgumentException | IOException ignored) {
				// treated as not existing
			}
		}

		// Reached for non-MContent entries not already in the project, and when resolution throws.
		return false;
	}

	/*
	 * True if the candidate's content lies at the given path inside the project root.
	 * Entries that are not MContent always count as in the project.
	 */
	protected boolean identityInProject(IProjectEngineSession session, IPath projectPath, MEntry candidate) {
		if (candidate == null) {
			return false;

		} else if (!(candidate instanceof MContent)) {
			// Non-MContent entries count as in place, so shouldLink links them only if they are
			// builtin MContent, which they are not; in practice they are created or copied.
			return true;

		} else {
			try {
				URI uri = session.getProjectModel().resolveURI(((MContent) candidate).getUri(), candidate instanceof MFolderContent);
				IPath contentPath = URIUtils.resolveURIToPath(uri);

				// Unlike exists, the root here is the session's project root URI, not the
				// project's location.
				IPath root = URIUtils.resolveURIToPath(session.getProjectRoot());
				if (root == null || !root.isPrefixOf(contentPath)) {
					return false;
				} else {
					IPath expProjectPath = contentPath.removeFirstSegments(root.segmentCount()).setDevice(null);
					return expProjectPath.equals(projectPath);
				}
			} catch (IllegalArgumentException e) {
				return false;
			} catch (IOException e) {
				// treated as not in the project
			}
			return false;
		}
	}

	/**
	 * Example: a non-builtin MContent resolving to <root>/inc/x.h is copied when projectPath is
	 * inc/x.h and linked when it is lib/x.h. A null entry is treated as non-builtin and not in
	 * place, so it gets a link.
	 */
	protected boolean shouldLink(IProjectEngineSession session, IPath projectPath, MEntry cnt) {
		boolean isModuleFile = (cnt != null && cnt.isBuiltin());
		if (!isModuleFile) {
			return !identityInProject(session, projectPath, cnt);
		} else {
			return (cnt instanceof MContent && ((MContent) cnt).isLinked());
		}
	}

	@Override
	public boolean shouldEnter(IProjectEngineSession session, MFolderEntry entry, IAddToProjectEngineOperation folderOperation) {
		// Content folders are linked or created as a whole and not descended into; a null entry is
		// not entered either.
		return entry != null && !(entry instanceof MContent);
	}

	@Override
	public IAddToProjectEngineOperation createAddProjectFolderOperation(IProjectEngineSession session, File containerFile, IPath projectPath, File contentFolder, MFolderEntry entry, MSelectable selector) {

		// An entry already in place yields null, meaning there is nothing to add.
		if (exists(session, projectPath, entry)) {
			return null;
		} else if (shouldLink(session, projectPath, entry)) {
			// shouldLink returns true only for an MContent or a null entry, so this cast cannot
			// fail.
			return new LinkProjectFolderOperation(session, containerFile, projectPath, contentFolder, (MContent) entry, selector);
		} else {
			return new CreateProjectFolderOperation(session, projectPath, contentFolder, entry, selector);
		}
	}

	@Override
	public IAddToProjectEngineOperation createAddProjectFileOperation(IProjectEngineSession session, File containerFile, IPath projectPath, File contentFile, MFileEntry entry, MSelectable selector) throws IOException {

		if (exists(session, projectPath, entry)) {
			return null;
		} else if (shouldLink(session, projectPath, entry)) {
			return new LinkProjectFileOperation(session, containerFile, projectPath, contentFile, (MContent) entry, selector);
		} else {
			return new CopyProjectFileOperation(session, projectPath, contentFile, entry, selector);
		}
	}
}
