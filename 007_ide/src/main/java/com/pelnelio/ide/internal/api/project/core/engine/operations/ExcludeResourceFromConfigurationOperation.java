/*
 * Excludes the resource at a content URI from one build configuration. The URI is held as given,
 * while the config base class supplies the configuration and the variable-resolved project path.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;

import java.net.URI;

import org.eclipse.core.runtime.IPath;

public class ExcludeResourceFromConfigurationOperation extends BaseProjectEngineConfigOperation {

	private URI contentURI;

	public ExcludeResourceFromConfigurationOperation(IProjectEngineSession session, String buildConfig, IPath projectPath, URI uri) {
		
		super(session, buildConfig, projectPath);
		this.contentURI = uri;
		
	}

	public URI getContentURI() {
		return contentURI;
	}
}
