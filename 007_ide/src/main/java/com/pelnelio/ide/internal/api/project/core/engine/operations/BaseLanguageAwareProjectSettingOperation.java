/*
 * Adds a build setting's language compatibility and builtin flag to the config-scoped operation.
 * Both values are copied from the setting once at construction. The build configuration and the
 * variable-resolved project path come from the config base class. The include path, macro and tool
 * option operations extend it.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;
import com.pelnelio.ide.internal.api.project.core.model.MBuildSetting;

import org.eclipse.core.runtime.IPath;

public class BaseLanguageAwareProjectSettingOperation extends BaseProjectEngineConfigOperation
	implements IProjectLanguageSettingOperation {

	private String languageCompatibility;
	private boolean isBuiltin;

	public BaseLanguageAwareProjectSettingOperation(IProjectEngineSession session, String buildConfig, IPath projectPath, MBuildSetting setting) {
		
		super(session, buildConfig, projectPath);
		
		this.buildConfig = buildConfig;

		languageCompatibility = setting.getLanguageCompatibility();
		isBuiltin = setting.isBuiltin();
	}


	@Override
	public String getLanguageCompatibility() {
		return languageCompatibility;
	}



	@Override
	public boolean isBuiltin() {
		return isBuiltin;
	}

}
