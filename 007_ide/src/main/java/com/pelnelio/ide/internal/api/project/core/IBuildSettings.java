package com.pelnelio.ide.internal.api.project.core;

import org.eclipse.core.runtime.CoreException;

/**
 * reload clears the settings, load fills them from the model, and commit writes them back. reset
 * restores model values; clearBuildSettings removes the persisted ones.
 */
public interface IBuildSettings {

    IProjectHandle getProjectHandle();
    
    /**
     * Loads the build settings option values from the build settings model.
     */
    void load() throws CoreException;

    /**
     * Clears the build settings in preparation to loading persisted settings.
     */
    void reload() throws CoreException;
    
    /**
     * Commits the current settings option values to the model.
     */
    void commit() throws CoreException;

    /**
     * Resets the current settings option values back to those from the model 
     * and updates the user interface.
     */
    void reset();

    /**
     * Applies the built-in settings values to the required settings options.
     */
    void resetBuiltins();

    /**
     * Removes any persisted build settings.
     */
    void clearBuildSettings();
}
