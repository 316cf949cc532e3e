/*
 * Passes every handler call to another operation handler given at construction, so subclasses can
 * intercept selected operations and leave the others to the wrapped handler. The key link is
 * createRunnable, which hands this wrapper rather than the caller's handler to the wrapped
 * handler. As a result, a runnable that calls back into the handler it was given reaches this
 * wrapper and its overrides. load and commit are forwarded as well, so the wrapped handler's
 * lifecycle still runs when this wrapper stands in its place. A helper, createParents, lets
 * subclasses create the missing parent folders of a project-relative path.
 */
package com.pelnelio.ide.internal.api.project.core.engine;

import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddIncludePathSettingOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddLibraryFileSettingOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddLibraryPathSettingOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddMacroDefinitionSettingOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddModuleReferenceOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddProjectDefinedModuleOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddProjectResourceFilterOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddSourceFolderToConfigurationOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.AddToolOptionOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.CopyProjectFileOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.CreateProjectFolderOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.ExcludeResourceFromConfigurationOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IProjectEngineOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.IncludeResourceIntoConfigurationOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.LinkProjectFileOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.LinkProjectFolderOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.ReportErrorOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.ResetModuleReferencesOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.SetConfigurationOutputBaseNameOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.SetConfigurationPostbuildStepOperation;
import com.pelnelio.ide.internal.api.project.core.engine.operations.SetConfigurationPrebuildStepOperation;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class BaseWrappedProjectEngineOperationHandler implements IProjectEngineOperationHandler {

    /**
     * This field is protected so subclasses can use the wrapped handler directly, as createParents
     * does to get the project.
     */
    protected IProjectEngineOperationHandler wrapped;

    /**
     * wrapped is not checked for null, so a null value makes every forwarded call throw
     * NullPointerException.
     */
    public BaseWrappedProjectEngineOperationHandler(
            IProjectEngineOperationHandler wrapped) {
        this.wrapped = wrapped;

    }

    @Override
    public IProjectHandle getProjectHandle() {
        return wrapped.getProjectHandle();
    }

    /**
     * The opHandler argument is ignored and this is passed instead. Passing opHandler through
     * would give the wrapped handler whatever the caller supplied, which could bypass overrides in
     * subclasses of this wrapper.
     */
    @Override
    public IProjectRunnable createRunnable(
            IProjectEngineOperationHandler opHandler,
            IProjectEngineOperation op) {
        return wrapped.createRunnable(this, op);
    }

    /**
     * load and commit go straight to the wrapped handler. A subclass that overrides either should
     * call super, or the wrapped handler's own load or commit is skipped.
     */
    @Override
    public void load() throws CoreException {
        wrapped.load();
    }

    @Override
    public void commit() throws CoreException {
        wrapped.commit();
    }

    /**
     * Each handle method passes the same monitor on, so this wrapper adds no progress units of its
     * own.
     */
    @Override
    public void handleReportError(ReportErrorOperation op,
            IProgressMonitor monitor) throws CoreException {
        wrapped.handleReportError(op, monitor);
    }

    @Override
    public void handleLinkProjectFileOperation(LinkProjectFileOperation op,
            IProgressMonitor monitor) throws CoreException {
        wrapped.handleLinkProjectFileOperation(op, monitor);
    }

    @Override
    public void handleLinkProjectFolderOperation(LinkProjectFolderOperation op,
            IProgressMonitor monitor) throws CoreException {
        wrapped.handleLinkProjectFolderOperation(op, monitor);
    }

    @Override
    public void handleCopyProjectFileOperation(CopyProjectFileOperation op,
            IProgressMonitor monitor) throws CoreException {
        wrapped.handleCopyProjectFileOperation(op, monitor);

    }

    @Override
    public void handleCreateProjectFolderOperation(
            CreateProjectFolderOperation op, IProgressMonitor monitor)
            throws CoreException {
        wrapped.handleCreateProjectFolderOperation(op, monitor);

    }

    @Override
    public void handleAddProjectResourceFilterOperation(
            AddProjectResourceFilterOperation op, IProgressMonitor monitor) 
                    throws CoreException {
        wrapped.handleAddProjectResourceFilterOperation(op, monitor);
    }

    @Override
    public void handleAddSourceFolderToConfigurationOperation(
            AddSourceFolderToConfigurationOperation op,
            IProgressMonitor monitor) throws CoreException {
        wrapped.handleAddSourceFolderToConfigurationOperation(op, monitor);
    }

    @Override
    public void handleExcludeResourceFromConfigurationOperation(
            ExcludeResourceFromConfigurationOperation op,
            IProgressMonitor monitor) throws CoreException {
        wrapped.handleExcludeResourceFromConfigurationOperation(op, monitor);
    }

    @Override
    public void handleIncludeResourceIntoConfigurationOperation(
            IncludeResourceIntoConfigurationOperation op,
            IProgressMonitor monitor) throws CoreException {

        wrapped.handleIncludeResourceIntoConfigurationOperation(op, monitor);
    }

    @Override
    public void handleSetConfigurationOutputBaseNameOperation(
            SetConfigurationOutputBaseNameOperation op, 
            IProgressMonitor monitor) throws CoreException {
        
        wrapped.handleSetConfigurationOutputBaseNameOperation(op, monitor);
    }

    @Override
    public void handleSetConfigurationPrebuildStepOperation(
            SetConfigurationPrebuildStepOperation op, IProgressMonitor monitor) 
                    throws CoreException {

        wrapped.handleSetConfigurationPrebuildStepOperation(op, monitor);
    }

    @Override
    public void handleSetConfigurationPostbuildStepOperation(
            SetConfigurationPostbuildStepOperation op,
            IProgressMonitor monitor) throws CoreException {

        wrapped.handleSetConfigurationPostbuildStepOperation(op, monitor);
    }

    @Override
    public void handleAddIncludePathSettingOperation(
            AddIncludePathSettingOperation op, IProgressMonitor monitor)
            throws CoreException {
        wrapped.handleAddIncludePathSettingOperation(op, monitor);
    }

    @Override
    public void handleAddMacroDefinitionSettingOperation(
            AddMacroDefinitionSettingOperation op, IProgressMonitor monitor) 
                    throws CoreException {
        wrapped.handleAddMacroDefinitionSettingOperation(op, monitor);
    }

    @Override
    public void handleAddToolOptionOperation(
            AddToolOptionOperation op, IProgressMonitor monitor)
                    throws CoreException {
        wrapped.handleAddToolOptionOperation(op, monitor);
    }    

    /**
     * Creates each missing ancestor folder of prjPath inside the wrapped handler's project,
     * shortest first, but never creates the last segment itself. For a/b/c/f.txt, segmentCount is
     * 4, so the loop runs i = 0 to 2 and removes 3, 2 and 1 trailing segments to give a, a/b and
     * a/b/c. A path of zero or one segment makes the loop run no times.
     */
    protected void createParents(IPath prjPath, IProgressMonitor monitor)
            throws CoreException {
        // The task is sized at segmentCount units, though at most segmentCount minus one are
        // worked, one per folder actually created. Existing folders consume none, and done()
        // closes the remainder.
        monitor.beginTask("", prjPath.segmentCount());
        for (int i = 0; i < prjPath.segmentCount() - 1; i++) {
            
            // Shortest prefix first matters: each folder creation needs its parent to exist
            // already, and the previous iteration ensures that.
            IFolder parent = wrapped.getProjectHandle()
                    .getProject().getFolder(prjPath.
                            removeLastSegments(prjPath.segmentCount() - i - 1));
        
            // Existing folders are skipped, so calling this for a path whose parents all exist
            // creates nothing.
            if (!parent.exists()) {
                // force and local are both false. A CoreException from create leaves the method at
                // once, so later folders are not attempted and done() is not called.
                parent.create(false, false, new SubProgressMonitor(monitor, 1));
            }
        }
        monitor.done();
    }

	/**
	 * Library path, library file and module operations are forwarded the same way as the earlier
	 * handle methods.
	 */
	@Override
	public void handleAddLibraryPathSettingOperation(AddLibraryPathSettingOperation op, IProgressMonitor monitor)
			throws CoreException {
		wrapped.handleAddLibraryPathSettingOperation(op, monitor);
	}

	@Override
	public void handleAddLibraryFileSettingOperation(AddLibraryFileSettingOperation op, IProgressMonitor monitor)
			throws CoreException {
		wrapped.handleAddLibraryFileSettingOperation(op, monitor);		
	}

	@Override
	public void handleResetModuleReferencesOperation(ResetModuleReferencesOperation op, IProgressMonitor monitor)
			throws CoreException {
		wrapped.handleResetModuleReferencesOperation(op, monitor);		

	}

	@Override
	public void handleAddModuleReferenceOperation(AddModuleReferenceOperation op, IProgressMonitor monitor)
			throws CoreException {
		wrapped.handleAddModuleReferenceOperation(op, monitor);		
	}

	@Override
	public void handleAddProjectDefinedModuleOperation(AddProjectDefinedModuleOperation op, IProgressMonitor monitor)
			throws CoreException {
		wrapped.handleAddProjectDefinedModuleOperation(op, monitor);		
	}
}
