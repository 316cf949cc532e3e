/*
 * Marks a project folder as a source folder in one build configuration. All of its state,
 * including the variable-resolved path, lives in the config base class.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;

import org.eclipse.core.runtime.IPath;

public class AddSourceFolderToConfigurationOperation extends BaseProjectEngineConfigOperation {

	public AddSourceFolderToConfigurationOperation(IProjectEngineSession session, String buildConfig, IPath path) {
		super(session, buildConfig, path);
	}

}
