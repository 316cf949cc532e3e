/*
 * Describes one build output by its path and a category bitmask.
 */
package com.pelnelio.ide.internal.api.project.core;

import org.eclipse.core.runtime.IPath;

public interface IProjectBuildArtifact {
	public final static int TYPE_EXECUTABLE = 1;
	public final static int TYPE_SCRIPT = 2;
	public final static int TYPE_DATA = 4;
	
	IPath getPath();
	/**
	 * The constants are separate bits, so TYPE_EXECUTABLE|TYPE_DATA gives 5.
	 */
	int getCategoryMask();
}
