/*
 * Describes a library to link in a build configuration, identified either by name or by file URI.
 * The constructor decides which. A non-empty model name is variable-resolved into name, and libURI
 * stays null. Otherwise the model URI is resolved and encoded into libURI, and name stays null.
 * Consumers should test getLibraryName for null before falling back to getLibraryURI, as toString
 * does.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryFile;
import com.pelnelio.ide.internal.project.core.Activator;

import java.net.URI;

public class AddLibraryFileSettingOperation extends BaseProjectEngineOperation
implements IConfigurationScopeEngineOperation {

	private String name;
	private URI libURI;
	String buildConfig;
	private boolean builtin;

	public AddLibraryFileSettingOperation(IProjectEngineSession session, String buildConfig, MLibraryFile file) {
		super(session);
		this.buildConfig = buildConfig;
		if (!TextUtils.isEmpty(file.getName())) {
			name = session.getProjectModel().resolveString(file.getName());
		} else {
			try {
				libURI = session.getProjectModel().resolveURI(file.getUri(), false);
				libURI = session.getProjectModel().encodeProjectURI(libURI);
			} catch (IllegalArgumentException e) {
				Activator.reporter.logError("invalid library file: " + file.getUri(), e);
				// A failure is logged and leaves URI.create("") instead of null, so the toString
				// fallback can still call libURI.toString().
				libURI = URI.create("");
			}
		}
		builtin = file.isBuiltin();
	}
	
	@Override
	public String toString() {
		return super.toString() + ": " + "<" + (name != null ? name : libURI.toString()) + ">";
	}

	@Override
	public String getBuildConfiguration() {
		return buildConfig;
	}
	
	public String getLibraryName() {
		return name;
	}
	
	public URI getLibraryURI() {
		return libURI;
	}
	
	public boolean isBuiltin() {
		return builtin;
	}

}
