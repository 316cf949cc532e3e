/*
 * Build settings for a project handle that hold and persist nothing. Only the handle from the
 * constructor is kept. Every load, reload, commit, reset and clear call returns immediately and
 * never throws.
 */
package com.pelnelio.ide.internal.api.project.core;

import org.eclipse.core.runtime.CoreException;

public class NullBuildSettings implements IBuildSettings {
    /**
     * Stored as given, null included, and returned unchanged by getProjectHandle.
     */
    private IProjectHandle projectHandle;

    public NullBuildSettings(IProjectHandle projectHandle) {
        this.projectHandle = projectHandle;
    }

    @Override
    public IProjectHandle getProjectHandle() {
        return projectHandle;
    }

    @Override
    public void load() throws CoreException {

    }

    @Override
    public void reload() throws CoreException {

    }

    @Override
    public void commit() throws CoreException {

    }

    @Override
    public void reset() {

    }

    @Override
    public void resetBuiltins() {

    }

    @Override
    public void clearBuildSettings() {

    }
}
