/*
 * Describes one include-path setting for a build configuration and project location. The
 * constructor resolves the model path through the project model and encodes it as a project URI
 * once. The getters then hand back that URI together with the user flag.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;
import com.pelnelio.ide.internal.api.project.core.model.MIncludePath;
import com.pelnelio.ide.internal.project.core.Activator;

import java.net.URI;

import org.eclipse.core.runtime.IPath;

public class AddIncludePathSettingOperation extends BaseLanguageAwareProjectSettingOperation
implements IProjectLanguageSettingOperation {

	private URI uri;
	private boolean isUser;
	
	public AddIncludePathSettingOperation(IProjectEngineSession session, String buildConfig, MIncludePath path, IPath projectPath) {
		
		super(session, buildConfig, projectPath, path);
		
		this.buildConfig = buildConfig;

		try {
			uri = session.getProjectModel().resolveURI(path.getUri(), true);
			uri = session.getProjectModel().encodeProjectURI(uri);
		} catch (IllegalArgumentException e) {
			Activator.reporter.logError("invalid include path: " + path.getUri(), e);
			// A path the project model rejects is logged and replaced by URI.create(""), so getUri
			// does not return null.
			uri = URI.create("");
		}
		isUser = path.isUser();
	}
	
	@Override
	public String toString() {
		// User paths print in double quotes and others in angle brackets, as in a C #include, e.g.
		// `: "inc"` versus `: <inc>`.
		return super.toString() + ": " + (isUser ? "\"" : "<") + uri + (isUser ? '"' : '>');
	}

	public boolean isUser() {
		return isUser;
	}
	
	public URI getUri() {
		return uri;
	}

}
