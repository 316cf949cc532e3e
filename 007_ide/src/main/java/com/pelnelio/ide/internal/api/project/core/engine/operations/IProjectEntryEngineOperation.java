/*
 * Contract for operations on a project path, which implementations may replace after construction
 * via setProjectPath.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

import org.eclipse.core.runtime.IPath;

public interface IProjectEntryEngineOperation extends IProjectEngineOperation {

	public abstract IPath getProjectPath();

	public abstract void setProjectPath(IPath path);

}
