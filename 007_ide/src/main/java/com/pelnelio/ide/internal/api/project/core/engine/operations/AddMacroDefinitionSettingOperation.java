/*
 * Describes a macro definition setting for a build configuration and project path. Language
 * compatibility and builtin come from the base class. The name and value are resolved through the
 * project model at construction and stored as strings, so later model changes do not reach them.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;
import com.pelnelio.ide.internal.api.project.core.model.MMacroDefinition;

import org.eclipse.core.runtime.IPath;

public class AddMacroDefinitionSettingOperation extends BaseLanguageAwareProjectSettingOperation
	implements IProjectLanguageSettingOperation{

	private String name;
	private String value;

	public AddMacroDefinitionSettingOperation(IProjectEngineSession session, String buildConfig, MMacroDefinition def, IPath projectPath) {
		super(session, buildConfig, projectPath, def);
		
		name = session.getProjectModel().resolveString(def.getName());
		value = session.getProjectModel().resolveString(def.getValue());
	}

	@Override
	public String toString() {
		// Unlike its siblings, this format leaves out the base class prefix, the build
		// configuration and the path.
		return "AddMacroDefinitionSettingOperation [name=" + name + ", value="
				+ value + "]";
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

}
