/*
 * Implements the project manager listener with both callbacks doing nothing, so a subclass
 * overrides only the change notifications it needs.
 */
package com.pelnelio.ide.internal.api.project.core;

public class BaseProjectManagerListener implements IProjectManagerListener {

    @Override
    public void buildConfigurationChanged(IProjectHandle projectHandle, IBuildConfiguration oldBuildConfiguration, IBuildConfiguration newBuildConfiguration) {
        // NOP
    }

    @Override
    public void activeBuildConfigurationChanged(IProjectHandle projectHandle, String oldBuildConfiguration, String newBuildConfiguration) {
        // NOP
    }

}
