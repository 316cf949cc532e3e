/*
 * Adds no fields or methods and hands every constructor argument straight to
 * BaseLinkIntoProjectEngineOperation; it has the same shape as LinkProjectFileOperation and
 * differs from it only in type.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;
import com.pelnelio.ide.internal.api.project.core.model.MContent;
import com.pelnelio.ide.internal.api.project.core.model.MSelectable;

import java.io.File;

import org.eclipse.core.runtime.IPath;

public class LinkProjectFolderOperation extends BaseLinkIntoProjectEngineOperation
{

	public LinkProjectFolderOperation(IProjectEngineSession session, File containerFile, IPath projectPath,
			File contentFile, MContent content, MSelectable selector)
	{
		// The argument order here must match the base constructor's parameter order.
		super(session, containerFile, projectPath, contentFile, content, selector);
	}

}
