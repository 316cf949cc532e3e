/*
 * Combines path scope and build-configuration scope with a setting's language compatibility and
 * builtin flag.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

public interface IProjectLanguageSettingOperation extends IProjectEntryEngineOperation, IConfigurationScopeEngineOperation {
	public String getLanguageCompatibility();
	public boolean isBuiltin();
}
