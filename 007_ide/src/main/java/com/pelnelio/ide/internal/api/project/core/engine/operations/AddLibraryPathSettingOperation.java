/*
 * Describes a library search path for a build configuration. The constructor resolves the model
 * URI through the project model and encodes it as a project URI. On an IllegalArgumentException it
 * logs and keeps URI.create(""), so getLibraryURI does not return null. The builtin flag is copied
 * from the model once.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryPath;
import com.pelnelio.ide.internal.project.core.Activator;

import java.net.URI;

public class AddLibraryPathSettingOperation extends BaseProjectEngineOperation
implements IConfigurationScopeEngineOperation {

	private URI libURI;
	String buildConfig;
	private boolean builtin;

	public AddLibraryPathSettingOperation(IProjectEngineSession session, String buildConfig, MLibraryPath path) {
		super(session);
		this.buildConfig = buildConfig;
		try {
			libURI = session.getProjectModel().resolveURI(path.getUri(), true);
			libURI = session.getProjectModel().encodeProjectURI(libURI);
		} catch (IllegalArgumentException e) {
			Activator.reporter.logError("invalid library path: " + path.getUri(), e);
			libURI = URI.create("");
		}
		builtin = path.isBuiltin();
	}

	
	@Override
	public String toString() {
		// Prints as the class name followed by `: <uri>`, without the build configuration.
		return super.toString() + ": " + "<" + libURI + ">";
	}

	@Override
	public String getBuildConfiguration() {
		return buildConfig;
	}
	
	public URI getLibraryURI() {
		return libURI;
	}
	
	public boolean isBuiltin() {
		return builtin;
	}

}
