package com.pelnelio.ide.internal.project.core.migration.projects;

import com.pelnelio.ide.internal.project.core.migration.IProjectMigrationModel;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Allow post processing on file when importing
 */
public interface IImportFilePostProcessor {
    /**
     * Post process the given workspace file
     * @param inputFile
     * @param monitor to support progress monitoring
     * @return status of the post processing
     */
	public IStatus process(IFile inputFile, IProgressMonitor monitor);

    /**
     * Get the project migration model
     */
	public IProjectMigrationModel getModel();

    /**
     * Set project migration model
     * @param aModel
     */
	public void setModel(IProjectMigrationModel aModel);
}
