/*
 * Implements the project engine operation handler contract with no side effects. Load and commit
 * do nothing, every handle method ignores its operation and monitor, and createRunnable returns
 * null. The only state is the project handle given at construction, which getProjectHandle returns
 * unchanged. A caller can pass this handler wherever a handler is required and run the usual load,
 * handle and commit sequence without touching the project or its build settings.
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

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class NullProjectEngineOperationHandler implements IProjectEngineOperationHandler {

	/**
	 * Fixed at construction with no null check, so a null handle is stored and later returned as
	 * is.
	 */
	private final IProjectHandle handle;
	
	public NullProjectEngineOperationHandler(IProjectHandle handle) {
		this.handle = handle;
	}
	
	@Override
	public IProjectHandle getProjectHandle() {
		return handle;
	}

	@Override
	public IProjectRunnable createRunnable(IProjectEngineOperationHandler handler, IProjectEngineOperation operation) {
		// Returns null rather than a runnable and ignores both arguments; a caller that runs the
		// result without checking it would get a NullPointerException.
		return null;
	}

	/**
	 * No project state is read, so nothing is loaded and no CoreException is ever thrown here.
	 */
	@Override
	public void load() throws CoreException {
		
	}

	/**
	 * The handle methods record nothing, so commit has nothing to write back.
	 */
	@Override
	public void commit() throws CoreException {
		
	}
	
	/**
	 * Reported errors are dropped: nothing is shown, logged or thrown, so any error passed to this
	 * handler is lost.
	 */
	@Override
	public void handleReportError(ReportErrorOperation operation, IProgressMonitor monitor) throws CoreException {
		
	}

	/**
	 * File link requests leave the workspace unchanged; no linked resource is created.
	 */
	@Override
	public void handleLinkProjectFileOperation(LinkProjectFileOperation operation, IProgressMonitor monitor)
			throws CoreException {
		
	}

	@Override
	public void handleLinkProjectFolderOperation(LinkProjectFolderOperation operation, IProgressMonitor monitor)
			throws CoreException {
		
	}

	/**
	 * The copy request is ignored: no file is read or written, and the monitor receives no
	 * progress.
	 */
	@Override
	public void handleCopyProjectFileOperation(CopyProjectFileOperation operation, IProgressMonitor monitor)
			throws CoreException {
		
	}

	@Override
	public void handleCreateProjectFolderOperation(CreateProjectFolderOperation operation, IProgressMonitor monitor)
			throws CoreException {
		
	}
	
	@Override
	public void handleAddProjectResourceFilterOperation(AddProjectResourceFilterOperation operation,
			IProgressMonitor monitor) throws CoreException {
		
	}

	/**
	 * Configuration source folders stay as they were; the folder named by the operation is not
	 * added.
	 */
	@Override
	public void handleAddSourceFolderToConfigurationOperation(AddSourceFolderToConfigurationOperation operation,
			IProgressMonitor monitor) throws CoreException {
		
	}

	@Override
	public void handleExcludeResourceFromConfigurationOperation(ExcludeResourceFromConfigurationOperation operation,
			IProgressMonitor monitor) throws CoreException {
		
	}
	
	/**
	 * Include and exclude requests both leave resource membership in configurations unchanged.
	 */
	@Override
    public void handleIncludeResourceIntoConfigurationOperation(IncludeResourceIntoConfigurationOperation operation,
        IProgressMonitor monitor) throws CoreException {
		
    }

	@Override
	public void handleSetConfigurationOutputBaseNameOperation(SetConfigurationOutputBaseNameOperation operation,
			IProgressMonitor monitor) throws CoreException {
		
	}

	/**
	 * Pre-build and post-build steps are not set, so existing steps remain in place.
	 */
	@Override
	public void handleSetConfigurationPrebuildStepOperation(SetConfigurationPrebuildStepOperation operation,
			IProgressMonitor monitor) throws CoreException {
		
	}

	@Override
	public void handleSetConfigurationPostbuildStepOperation(SetConfigurationPostbuildStepOperation operation,
			IProgressMonitor monitor) throws CoreException {
		
	}

	@Override
	public void handleAddIncludePathSettingOperation(AddIncludePathSettingOperation operation, IProgressMonitor monitor)
			throws CoreException {
		
	}

	/**
	 * Macro definitions, include paths and tool options are all discarded without being applied.
	 */
	@Override
	public void handleAddMacroDefinitionSettingOperation(AddMacroDefinitionSettingOperation operation,
			IProgressMonitor monitor) throws CoreException {
		
	}

	@Override
	public void handleAddToolOptionOperation(AddToolOptionOperation operation, IProgressMonitor monitor)
			throws CoreException {
		
	}
	
	@Override
	public void handleAddLibraryPathSettingOperation(AddLibraryPathSettingOperation operation, IProgressMonitor monitor)
			throws CoreException {
		
	}
	
	@Override
	public void handleAddLibraryFileSettingOperation(AddLibraryFileSettingOperation operation, IProgressMonitor monitor)
			throws CoreException {
		
	}

	/**
	 * Existing module references are not reset, and the add-reference handler that follows adds
	 * none either.
	 */
	@Override
	public void handleResetModuleReferencesOperation(ResetModuleReferencesOperation operation,
			IProgressMonitor monitor) throws CoreException {
		
	}

	@Override
	public void handleAddModuleReferenceOperation(AddModuleReferenceOperation operation, IProgressMonitor monitor)
			throws CoreException {
		
	}

	/**
	 * Project-defined modules are ignored as well, like every other operation this handler
	 * receives.
	 */
	@Override
	public void handleAddProjectDefinedModuleOperation(AddProjectDefinedModuleOperation operation,
			IProgressMonitor monitor) throws CoreException {
		
	}


}
