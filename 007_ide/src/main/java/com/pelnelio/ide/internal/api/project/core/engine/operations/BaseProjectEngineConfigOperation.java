/*
 * Base for operations scoped to one build configuration and one project path. The constructor and
 * later callers both go through setProjectPath, so the stored path always has project-model
 * variables expanded.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;

import org.eclipse.core.runtime.IPath;

public abstract class BaseProjectEngineConfigOperation extends BaseProjectEngineOperation
	implements IConfigurationScopeEngineOperation, IProjectEntryEngineOperation {

	protected String buildConfig;
	private IPath projectPath;
	
	public BaseProjectEngineConfigOperation(IProjectEngineSession session, String buildConfig, IPath projectPath) {
		super(session);
		this.buildConfig = buildConfig;
		setProjectPath(projectPath);
	}
	
	@Override
	public String toString() {
		// Prints, for example, `AddSourceFolderToConfigurationOperation:Debug @ src`, without
		// using the base class's format.
		return getClass().getSimpleName() + ":" + buildConfig 
				+ " @ " + projectPath;
	}

	@Override
	public String getBuildConfiguration() {
		return buildConfig;
	}

	@Override
	public IPath getProjectPath() {
		return projectPath;
	}

	@Override
	public void setProjectPath(IPath path) {
		// Unlike BaseProjectEntryEngineOperation, which stores later paths as given, this class
		// expands variables on every set.
		projectPath = resolveVariables(path);
	}
	
}
