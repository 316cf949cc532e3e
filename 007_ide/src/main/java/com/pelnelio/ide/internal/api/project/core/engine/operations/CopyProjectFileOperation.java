/*
 * Copies one file into the project at the given path. It passes a null uri, so the content URI is
 * always contentFile.toURI(). It adds no state beyond the base class.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;
import com.pelnelio.ide.internal.api.project.core.model.MFileEntry;
import com.pelnelio.ide.internal.api.project.core.model.MSelectable;

import java.io.File;

import org.eclipse.core.runtime.IPath;

public class CopyProjectFileOperation extends BaseAddToProjectEngineOperation
	implements ICopyIntoProjectEngineOperation {

	public CopyProjectFileOperation(
			IProjectEngineSession session,
			IPath projectPath,
			File contentFile,
			MFileEntry entry, MSelectable selector) {
		super(session, projectPath, contentFile, selector, null);
	}
}
