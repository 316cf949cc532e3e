package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;
import com.pelnelio.ide.internal.api.project.core.model.MContent;
import com.pelnelio.ide.internal.api.project.core.model.MSelectable;

import java.io.File;

import org.eclipse.core.runtime.IPath;

/**
 * Adds no state or behaviour to its base; the class type alone separates a file link from a folder
 * link.
 */
public class LinkProjectFileOperation extends BaseLinkIntoProjectEngineOperation
{

	public LinkProjectFileOperation(IProjectEngineSession sess, File cntFile, IPath targetName,
			File sourcePath, MContent mm, MSelectable source)
	{
		super(sess, cntFile, targetName, sourcePath, mm, source);
	}

}
