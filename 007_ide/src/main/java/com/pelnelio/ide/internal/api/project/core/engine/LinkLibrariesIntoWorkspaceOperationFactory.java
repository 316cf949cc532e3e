/*
 * Sends each add-to-project request to one of two delegate factories depending on whether the
 * model entry is built-in. Built-in entries go to a factory that links them into the workspace;
 * all other entries go to a factory that copies them in. The same test decides the folder-entry
 * question and the creation of both folder and file operations, so an entry always gets the same
 * delegate for each of these calls.
 */
package com.pelnelio.ide.internal.api.project.core.engine;

import com.pelnelio.ide.internal.api.project.core.engine.operations.IAddToProjectEngineOperation;
import com.pelnelio.ide.internal.api.project.core.model.MEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFileEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFolderEntry;
import com.pelnelio.ide.internal.api.project.core.model.MSelectable;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;

/**
 * A file operation factory that links folders and files contained in a library into the workspace, and copies loose
 * files and folders (not in a library) directly into the workspace.
 * 
 */
public class LinkLibrariesIntoWorkspaceOperationFactory extends BaseWorkspaceOperationFactory {
	
	/**
	 * Delegate for built-in entries; it is protected and not final, so a subclass can swap in a
	 * different linking strategy.
	 */
	protected IProjectEngineOperationFactory linkFactory = new LinkIntoWorkspaceOperationFactory();
	
	/**
	 * Delegate for every entry that is not built-in, including a null entry.
	 */
	protected IProjectEngineOperationFactory copyFactory = new CopyIntoWorkspaceOperationFactory();

    @Override
    public boolean shouldEnter(IProjectEngineSession session, MFolderEntry entry,
        IAddToProjectEngineOperation folderOperation) {
    	if (isLibraryOperation(entry)) {
    		return linkFactory.shouldEnter(session, entry, folderOperation);
    	}
        return copyFactory.shouldEnter(session, entry, folderOperation);
    }

    @Override
    public IAddToProjectEngineOperation createAddProjectFolderOperation(IProjectEngineSession session,
        File containerFile, IPath projectPath, File contentFolder, MFolderEntry entry, MSelectable selector)
        throws IOException {
    	if (isLibraryOperation(entry)) {
    		return linkFactory.createAddProjectFolderOperation(session, containerFile, projectPath, contentFolder, entry, selector);
    	}
        return copyFactory.createAddProjectFolderOperation(session, containerFile, projectPath, contentFolder, entry, selector);
    }

    @Override
    public IAddToProjectEngineOperation createAddProjectFileOperation(IProjectEngineSession session,
        File containerFile, IPath projectPath, File contentFile, MFileEntry entry, MSelectable selector)
        throws IOException {
    	if (isLibraryOperation(entry)) {
    		return linkFactory.createAddProjectFileOperation(session, containerFile, projectPath, contentFile, entry, selector);
    	}
        return copyFactory.createAddProjectFileOperation(session, containerFile, projectPath, contentFile, entry, selector);
    }

    /**
     * True only when the entry is non-null and reports itself as built-in; a null entry gives
     * false, so it is routed to the copy factory instead of failing here.
     */
    protected boolean isLibraryOperation(MEntry entry) {
    	if (entry != null && entry.isBuiltin()) {
    		return true;
    	}
    	return false;
    }
}
