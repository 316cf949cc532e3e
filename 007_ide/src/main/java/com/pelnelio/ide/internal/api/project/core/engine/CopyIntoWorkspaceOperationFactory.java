/*
 * Chooses, for each folder and file entry added to a project, between a link operation and a
 * create-folder or copy-file operation. The choice rests on the selector alone: an MContent
 * selector whose linked flag is set yields a link, anything else a create or copy. Every folder is
 * entered, and file entries that are not MContent get no operation.
 */
package com.pelnelio.ide.internal.api.project.core.engine;

import com.pelnelio.ide.internal.api.project.core.engine.operations.CopyProjectFileOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.CreateProjectFolderOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IAddToProjectEngineOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.LinkProjectFileOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.LinkProjectFolderOperation;
import com.pelnelio.ide.internal.api.project.core.model.MContent;
import com.pelnelio.ide.internal.api.project.core.model.MFileEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFolderEntry;
import com.pelnelio.ide.internal.api.project.core.model.MSelectable;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;

public class CopyIntoWorkspaceOperationFactory extends BaseWorkspaceOperationFactory {

	@Override
	public boolean shouldEnter(IProjectEngineSession session, MFolderEntry entry, IAddToProjectEngineOperation folderOperation) {
		// Unconditional, so even folders that become links are entered.
		return true;
	}

	@Override
	public IAddToProjectEngineOperation createAddProjectFolderOperation(IProjectEngineSession session, File containerFile, IPath projectPath, File contentFolder, MFolderEntry entry, MSelectable selector) {

		/*
		 * Link only when the selector asks for it; otherwise the folder is created in the project.
		 */
		if ((entry == null || entry instanceof MContent) && selector instanceof MContent && ((MContent) selector).isLinked()) {
			// The entry check keeps the MContent cast valid, and a null entry is passed on as
			// null. A folder entry that is not MContent is created, never linked, whatever the
			// selector says.
			return new LinkProjectFolderOperation(session, containerFile, projectPath, contentFolder, (MContent) entry, selector);
		} else {
			return new CreateProjectFolderOperation(session, projectPath, contentFolder, entry, selector);
		}
	}

	@Override
	public IAddToProjectEngineOperation createAddProjectFileOperation(IProjectEngineSession session, File containerFile, IPath projectPath, File contentFile, MFileEntry entry, MSelectable selector) throws IOException {

		/*
		 * Entries that are not MContent produce no operation.
		 */
		if (entry == null || entry instanceof MContent) {

			// The selector decides whether the file is linked or copied.
			if (selector instanceof MContent && ((MContent) selector).isLinked()) {
				return new LinkProjectFileOperation(session, containerFile, projectPath, contentFile, (MContent) entry, selector);
			} else {
				// Reached when the selector is not MContent or its linked flag is off.
				return new CopyProjectFileOperation(session, projectPath, contentFile, entry, selector);
			}

		} else {
			// Null means no operation here, unlike the folder case, where a non-MContent entry
			// still gets a created folder.
			return null;
		}
	}
}
