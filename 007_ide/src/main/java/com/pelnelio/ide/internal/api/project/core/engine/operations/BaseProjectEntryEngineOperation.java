/*
 * Base for operations tied to a project path but not to a build configuration. The path passed to
 * the constructor has its variables expanded once.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;

import org.eclipse.core.runtime.IPath;

public abstract class BaseProjectEntryEngineOperation extends BaseProjectEngineOperation
	implements IProjectEntryEngineOperation {

	protected IPath projectPath;

	/**
	 * Note that project paths are represented with Eclipse '/' separators, even
	 * on Windows.
	 */
	public BaseProjectEntryEngineOperation(IProjectEngineSession session, IPath projectPath) {
		super(session);
		this.projectPath = resolveVariables(projectPath);
	}

	@Override
	public String toString() {
		return super.toString() + ": " + getProjectPath();
	}

	@Override
	public IPath getProjectPath() {
		return projectPath;
	}

	@Override
	public void setProjectPath(IPath path) {
		// Stored as given, with no variable expansion, so callers must pass an already resolved
		// path.
		projectPath = path;
	}
}
