/*
 * Passes every constructor argument unchanged to BaseLinkIntoProjectEngineOperation and adds no
 * fields or methods, so its only difference from LinkProjectFolderOperation, which has the same
 * shape, is its type.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;
import com.pelnelio.ide.internal.api.project.core.model.MContent;
import com.pelnelio.ide.internal.api.project.core.model.MSelectable;

import java.io.File;

import org.eclipse.core.runtime.IPath;

public class LinkProjectFileOperation extends BaseLinkIntoProjectEngineOperation
{

	public LinkProjectFileOperation(IProjectEngineSession session, File containerFile, IPath projectPath,
			File contentFile, MContent content, MSelectable selector)
	{
		// The base class keeps all the state and receives the arguments in the same order.
		super(session, containerFile, projectPath, contentFile, content, selector);
	}

}
