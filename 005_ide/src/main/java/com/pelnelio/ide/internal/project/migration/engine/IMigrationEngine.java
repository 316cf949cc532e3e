package com.pelnelio.ide.internal.project.migration.engine;

import com.pelnelio.ide.internal.project.core.migration.IProjectMigrationModel;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Entry point that turns the wizard's choices into migrated workspace projects. Progress is
 * reported through the supplied monitor.
 */
public interface IMigrationEngine {

    /**
     * Migrate workspace projects
     * 
     * @param models the {@link IProjectMigrationModel} for each project to be migrated
     * @param copyProjectsIntoWorkspace true if the project is to be copied into the workspace area, false if to be converted in place
     * @param sdkConfig how any SDKs associated with these projects are migrated
     * @param monitor the {@link IProgressMonitor}
     * @return an {@link IStatus} representing the outcome
     */
    public IStatus performMigration(
            List<IProjectMigrationModel> models,
            boolean copyProjectsIntoWorkspace,
            IMigrationSdkConfig sdkConfig,
            IProgressMonitor monitor) ;
    
    
}
