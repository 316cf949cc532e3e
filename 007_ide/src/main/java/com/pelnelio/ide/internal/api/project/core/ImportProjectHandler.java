package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.internal.api.project.core.creator.BaseProjectHandler;
import com.pelnelio.ide.internal.api.project.core.creator.IProjectHandler;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Subclass of {@link BaseProjectHandler} that handles importing projects.
 *
 */
public class ImportProjectHandler extends BaseProjectHandler {

    private IProjectHandler existingProjectHandler;
    private IImportProjectEngine engine;
    private boolean createReport;

    /**
     * Create an ImportProjectHandler.
     * 
     * @param projectDesc
     * @param existingProjectHandler
     *                               An already initialized project handler for creating the new project
     * @param engine
     *                               The {@link IImportProjectEngine} that will be used to setup the import descriptor.
     */
    public ImportProjectHandler(IImportProjectDescriptor projectDesc, IProjectHandler existingProjectHandler, IImportProjectEngine engine) {
        super(projectDesc);
        this.existingProjectHandler = existingProjectHandler;
        this.engine = engine;
    }

    /**
     * Set to true to cause the handler to write an import report or not.
     * 
     * @param createReport
     */
    public void setCreateReport(boolean createReport) {
        this.createReport = createReport;
    }

    /**
     * Returns true if the handler will write a report or not.
     * 
     * @return true if reporting, otherwise false
     */
    public boolean isCreateReport() {
        return createReport;
    }

    /**
     * Sets up the import descriptor with the engine, then creates the project via the "existing handler" and optionally writes an import report.
     */
    @Override
    public void createOrConvertProject(IProgressMonitor monitor) throws CoreException, OperationCanceledException {
        // The total work is 3 units. Engine setup takes 1 and project creation takes 2, matching
        // the two sub-monitors below.
        monitor.beginTask(new StringBuilder("Importing ").append(projectDesc.getName()).append("...").toString(), 3); //$NON-NLS-1$ //$NON-NLS-2$
        // A project that this import made is removed again when the import fails, and so is its
        // folder if the import made that too.
        IProject project = projectDesc.getProject();
        boolean existed = project.exists();
        File dir = (project.getLocation() != null ? project.getLocation() : project.getWorkspace().getRoot().getLocation().append(project.getName())).toFile();
        boolean dirExisted = dir.exists();
        try {
            // The engine sets up the import descriptor before the existing handler creates the
            // project.
            engine.setupImportDescriptor((IImportProjectDescriptor) projectDesc, new SubProgressMonitor(monitor, 1));
            existingProjectHandler.createOrConvertProject(new SubProgressMonitor(monitor, 2));
        } catch (CoreException | RuntimeException e) {
            if (!existed && project.exists()) {
                project.delete(!dirExisted && dir.equals(project.getLocation().toFile()) ? IResource.ALWAYS_DELETE_PROJECT_CONTENT : IResource.NEVER_DELETE_PROJECT_CONTENT, null);
            }
            throw e;
        }
        // The report is written only after creation succeeds. If setup or creation throws, no
        // report is written and monitor.done is skipped.
        if (createReport) {
            try {
                engine.writeImportReport((IImportProjectDescriptor) projectDesc);
            } catch (CoreException e) {
                Activator.reporter.logError("failed to write import report", e); //$NON-NLS-1$
            }
        }
        monitor.done();
    }

}
