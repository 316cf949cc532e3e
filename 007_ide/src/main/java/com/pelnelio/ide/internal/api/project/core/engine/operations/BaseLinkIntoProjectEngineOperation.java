/*
 * Base for operations that link content into a project instead of copying it. Before the
 * superclass constructor runs, the static resolveURI picks the content URI. A null result makes
 * the superclass fall back to contentFile.toURI(). The MContent is kept so isVirtual can report
 * whether the link is virtual.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;
import com.pelnelio.ide.internal.api.project.core.model.MContent;
import com.pelnelio.ide.internal.api.project.core.model.MFolderContent;
import com.pelnelio.ide.internal.api.project.core.model.MSelectable;

import java.io.File;
import java.net.URI;

import org.eclipse.core.runtime.IPath;

public abstract class BaseLinkIntoProjectEngineOperation extends BaseAddToProjectEngineOperation
	implements ILinkIntoProjectEngineOperation {
	private MContent content;

	public BaseLinkIntoProjectEngineOperation(IProjectEngineSession session, File containerFile, IPath projectPath, File contentFile,
			MContent content, MSelectable selector) {
		// resolveURI has to be static because it runs as a superclass constructor argument, before
		// this object's fields exist.
		super(session, projectPath, contentFile, selector, resolveURI(session, contentFile, content));
		this.content = content;
	}

	/**
	 * Virtual folders keep their raw URI; otherwise an existing file wins over
	 * the URI resolved through the project model.
	 */
	private static URI resolveURI(IProjectEngineSession session, File contentFile, MContent content) {
		if (content instanceof MFolderContent && ((MFolderContent) content).isVirtual()) {
			return URI.create(content.getUri());
		} else if (contentFile.exists()) {
			return contentFile.toURI();
		} else if (content != null) {
			// The second argument is true only when the content is a folder.
			return session.getProjectModel().resolveURI(content.getUri(), (content instanceof MFolderContent));
		}
		// Reached only when the file is missing and content is null; the superclass then uses
		// contentFile.toURI().
		return null;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	public boolean isVirtual() {
		// Delegates to content, so content must be non-null when this is called.
		return content.isVirtual();
	}
}
