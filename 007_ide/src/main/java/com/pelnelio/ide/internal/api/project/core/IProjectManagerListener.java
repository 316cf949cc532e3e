/*
 * Receives a project's build configuration changes, given either as old and new active ids or as
 * old and new configuration objects.
 */
package com.pelnelio.ide.internal.api.project.core;

public interface IProjectManagerListener
{
    void activeBuildConfigurationChanged(IProjectHandle projectHandle, String oldConfigId, String newConfigId);
    void buildConfigurationChanged(IProjectHandle projectHandle, IBuildConfiguration oldConfig, IBuildConfiguration newConfig);
}
