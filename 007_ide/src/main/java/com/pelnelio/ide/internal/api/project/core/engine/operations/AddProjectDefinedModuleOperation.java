/*
 * Wraps a project model that defines a module so the session can add it. It carries no build
 * configuration or path, only the model.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;
import com.pelnelio.ide.internal.api.project.core.model.MProject;

public class AddProjectDefinedModuleOperation extends BaseProjectEngineOperation {

	private MProject moduleDefinition;

	public AddProjectDefinedModuleOperation(IProjectEngineSession session, MProject moduleDefinition) {

		super(session);
		this.moduleDefinition = moduleDefinition;
	}
	
	@Override
	public String toString() {
		// Reads the model's id, so moduleDefinition must be non-null when the operation is
		// printed.
		return super.toString() + ":" + " <" + moduleDefinition.getId() + ">";
	}
	
	public MProject getModuleDefinition() {
		return moduleDefinition;
	}

}
