/*
 * Records that a module reference should be added to a given build configuration. It keeps its own
 * buildConfig field instead of extending the config base class, so no project path is involved and
 * nothing is resolved. The reference object is held as given.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.engine.IModuleReference;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;

public class AddModuleReferenceOperation extends BaseProjectEngineOperation
implements IConfigurationScopeEngineOperation {

	private IModuleReference moduleReference;
	private String buildConfig;

	public AddModuleReferenceOperation(IProjectEngineSession session, String buildConfig, IModuleReference moduleReference) {
		super(session);
		this.buildConfig = buildConfig;
		this.moduleReference = moduleReference;
	}

	@Override
	public String toString() {
		// Requires moduleReference and its module to be non-null, since the module id is read to
		// print the operation.
		return super.toString() + ":" + buildConfig + " <" + moduleReference.getModule().getId() + ">";
	}
	
	@Override
	public String getBuildConfiguration() {
		return buildConfig;
	}
	
	public IModuleReference getModuleReference() {
		return moduleReference;
	}
}
