/*
 * Gives operation factories one run's context: project and content root URIs, the project
 * descriptor and model, an entry's project path, and the engine.
 */
package com.pelnelio.ide.internal.api.project.core.engine;

import com.pelnelio.ide.internal.api.project.core.IProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.model.MEntry;

import java.net.URI;

import org.eclipse.core.runtime.IPath;

public interface IProjectEngineSession {
	URI getProjectRoot();
	URI getContentRoot();

	IProjectDescriptor getProjectDescriptor();
	IProjectModel getProjectModel();
	IPath getProjectPath(MEntry entry);

	IProjectModelEngine getProjectEngine();
}
