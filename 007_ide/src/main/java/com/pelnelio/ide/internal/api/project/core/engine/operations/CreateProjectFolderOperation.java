/*
 * Creates a folder in the project at the given path, using the same copy-into contract as file
 * copies. The null uri passed up makes the content URI come from contentFile, which must therefore
 * be non-null.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;
import com.pelnelio.ide.internal.api.project.core.model.MFolderEntry;
import com.pelnelio.ide.internal.api.project.core.model.MSelectable;

import java.io.File;

import org.eclipse.core.runtime.IPath;

public class CreateProjectFolderOperation extends BaseAddToProjectEngineOperation
	implements ICopyIntoProjectEngineOperation {

	public CreateProjectFolderOperation(IProjectEngineSession session, IPath projectPath, File contentFile,
			MFolderEntry folder, MSelectable selector) {
		super(session, projectPath, contentFile, selector, null);
	}

}
