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

/**
 * Runs each kind of engine operation through its own handle method, one per operation class. load
 * and commit bracket the work on the model. Every handle method may fail with CoreException.
 */
public interface IProjectEngineOperationHandler {

	IProjectHandle getProjectHandle();

	/**
	 * Creates a runnable for the given operation.
	 *
	 * @param handler Handler.
	 * @param operation Operation.
	 * @return runnable.
	 */
	IProjectRunnable createRunnable(IProjectEngineOperationHandler handler, IProjectEngineOperation operation);

	/**
	 * Load the handler.
	 *
	 * @throws CoreException Exception.
	 */
	void load() throws CoreException;

	/**
	 * Commit the model.
	 *
	 * @throws CoreException Exception.
	 */
	void commit() throws CoreException;

	/**
	 * Handles the given report error operation.
	 *
	 * @param operation Operation to run.
	 * @param monitor Monitor.
	 * @throws CoreException Exception.
	 */
	void handleReportError(ReportErrorOperation operation, IProgressMonitor monitor) throws CoreException;

	/**
	 * Handles the given link project file operation.
	 * @param operation Operation to run.
	 * @param monitor Monitor.
	 * @throws CoreException Exception.
	 */
	void handleLinkProjectFileOperation(LinkProjectFileOperation operation, IProgressMonitor monitor) throws CoreException;

	/**
	 * Handles the given link project folder operation.
	 *
	 * @param operation Operation to run.
	 * @param monitor Monitor.
	 * @throws CoreException Exception.
	 */
	void handleLinkProjectFolderOperation(LinkProjectFolderOperation operation, IProgressMonitor monitor) throws CoreException;

	/**
	 * Handles the given copy project file operation.
	 *
	 * @param operation Operation to run.
	 * @param monitor Monitor.
	 * @throws CoreException Exception.
	 */
	void handleCopyProjectFileOperation(CopyProjectFileOperation operation, IProgressMonitor monitor) throws CoreException;

	/**
	 * Handles the given create project folder operation.
	 *
	 * @param operation Operation to run.
	 * @param monitor Monitor.
	 * @throws CoreException Exception.
	 */
	void handleCreateProjectFolderOperation(CreateProjectFolderOperation operation, IProgressMonitor monitor) throws CoreException;

	/**
	 * Handles the given add project resource filter operation.
	 *
	 * @param operation Operation to run.
	 * @param monitor Monitor.
	 * @throws CoreException Exception.
	 */
	void handleAddProjectResourceFilterOperation(AddProjectResourceFilterOperation operation, IProgressMonitor monitor) throws CoreException;

	/**
	 * Handles the given add source folder operation.
	 *
	 * @param operation Operation to run.
	 * @param monitor Monitor.
	 * @throws CoreException Exception.
	 */
	void handleAddSourceFolderToConfigurationOperation(AddSourceFolderToConfigurationOperation operation, IProgressMonitor monitor) throws CoreException;

	/**
	 * Handles the given exclude resource from configuration operation.
	 *
	 * @param operation Operation to run.
	 * @param monitor Monitor.
	 * @throws CoreException Exception.
	 */
	void handleExcludeResourceFromConfigurationOperation(ExcludeResourceFromConfigurationOperation operation, IProgressMonitor monitor) throws CoreException;

	/**
	 * Handles the given include resource into configuration operation.
	 *
	 * @param operation Operation to run.
	 * @param monitor Monitor.
	 * @throws CoreException Exception.
	 */
	void handleIncludeResourceIntoConfigurationOperation(IncludeResourceIntoConfigurationOperation operation, IProgressMonitor monitor) throws CoreException;

	/**
	 * Handles the given set configuration output base name operation.
	 *
	 * @param operation Operation to run.
	 * @param monitor Monitor.
	 * @throws CoreException Exception.
	 */
	void handleSetConfigurationOutputBaseNameOperation(SetConfigurationOutputBaseNameOperation operation, IProgressMonitor monitor) throws CoreException;

	/**
	 * Handles the given set pre build step operation.
	 *
	 * @param operation Operation to run.
	 * @param monitor Monitor.
	 * @throws CoreException Exception.
	 */
	void handleSetConfigurationPrebuildStepOperation(SetConfigurationPrebuildStepOperation operation, IProgressMonitor monitor) throws CoreException;

	/**
	 * Handles the given set post build step operation.
	 *
	 * @param operation Operation to run.
	 * @param monitor Monitor.
	 * @throws CoreException Exception.
	 */
	void handleSetConfigurationPostbuildStepOperation(SetConfigurationPostbuildStepOperation operation, IProgressMonitor monitor) throws CoreException;

	/**
	 * Handles the given add include path operation.
	 *
	 * @param operation Operation to run.
	 * @param monitor Monitor.
	 * @throws CoreException Exception.
	 */
	void handleAddIncludePathSettingOperation(AddIncludePathSettingOperation operation, IProgressMonitor monitor) throws CoreException;

	/**
	 * Handles the given add macro definition operation.
	 *
	 * @param operation Operation to run.
	 * @param monitor Monitor.
	 * @throws CoreException Exception.
	 */
	void handleAddMacroDefinitionSettingOperation(AddMacroDefinitionSettingOperation operation, IProgressMonitor monitor) throws CoreException;

	/**
	 * Handles the given add tool option operation.
	 *
	 * @param operation Operation to run.
	 * @param monitor Monitor.
	 * @throws CoreException Exception.
	 */
	void handleAddToolOptionOperation(AddToolOptionOperation operation, IProgressMonitor monitor) throws CoreException;

	/**
	 * Handles the given add library path operation.
	 *
	 * @param operation Operation to run.
	 * @param monitor Monitor.
	 * @throws CoreException Exception.
	 */
	void handleAddLibraryPathSettingOperation(AddLibraryPathSettingOperation operation, IProgressMonitor monitor) throws CoreException;

	/**
	 * Handles the given add library file operation.
	 *
	 * @param operation Operation to run.
	 * @param monitor Monitor.
	 * @throws CoreException Exception.
	 */
	void handleAddLibraryFileSettingOperation(AddLibraryFileSettingOperation operation, IProgressMonitor monitor) throws CoreException;

	/**
	 * Handles the given reset module reference operation.
	 *
	 * @param operation Operation to run.
	 * @param monitor Monitor.
	 * @throws CoreException Exception.
	 */
	void handleResetModuleReferencesOperation(ResetModuleReferencesOperation operation, IProgressMonitor monitor) throws CoreException;

	/**
	 * Handles the given add module reference operation.
	 *
	 * @param operation Operation to run.
	 * @param monitor Monitor.
	 * @throws CoreException Exception.
	 */
	void handleAddModuleReferenceOperation(AddModuleReferenceOperation operation, IProgressMonitor monitor) throws CoreException;

	/**
	 * Handles the given add project defined module operation.
	 *
	 * @param operation Operation to run.
	 * @param monitor Monitor.
	 * @throws CoreException Exception.
	 */
	void handleAddProjectDefinedModuleOperation(AddProjectDefinedModuleOperation operation, IProgressMonitor monitor) throws CoreException;
}
