/*
 * Contract for operations that apply to one named build configuration.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

public interface IConfigurationScopeEngineOperation extends IProjectEngineOperation {

	String getBuildConfiguration();

}
