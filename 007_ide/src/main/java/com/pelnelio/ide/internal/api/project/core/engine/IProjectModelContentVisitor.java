/*
 * Callback contract that IProjectModel.accept drives: folders are reported before and after their
 * contents, and file entries are reported together with their containing folder.
 */
package com.pelnelio.ide.internal.api.project.core.engine;

import com.pelnelio.ide.internal.api.project.core.model.MEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFileEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFolderEntry;

public interface IProjectModelContentVisitor {

	public boolean preVisit(MFolderEntry parent, MFolderEntry folder);
	public void visit(MFolderEntry folder, MFileEntry entry);
	/**
	 * Unlike preVisit, the parent here is typed as a general MEntry rather than an MFolderEntry.
	 */
	public boolean postVisit(MEntry parent, MFolderEntry folder);
	
}
