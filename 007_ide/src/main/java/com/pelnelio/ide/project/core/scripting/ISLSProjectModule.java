package com.pelnelio.ide.project.core.scripting;

import com.pelnelio.ide.internal.api.project.core.BuildResults;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModel;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;
import com.pelnelio.ide.internal.api.scripting.core.IScriptModule;

import java.io.IOException;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Inherits the ISLSProjectCreation keys, so one options map can mix creation keys with the
 * project-only keys below.
 */
public interface ISLSProjectModule extends ISLSProjectCreation, IScriptModule {

	static final String NAME = "project"; //$NON-NLS-1$
	static final int VERSION = 0;

	static final String OPTION_CREATE_IMPORT_REPORT = "createImportReport"; //$NON-NLS-1$
	static final String OPTION_LABEL = "label"; //$NON-NLS-1$
	static final String OPTION_DESCRIPTION = "description"; //$NON-NLS-1$

	static final String OPTION_IS_TEMPLATE = "isTemplate"; //$NON-NLS-1$

	static final String OPTION_REFERENCE_CONFIGURATION = "referenceConfiguration"; //$NON-NLS-1$
	static final String OPTION_KIT_COMPATIBILITY = "kitCompatibility"; //$NON-NLS-1$
	static final String OPTION_PART_COMPATIBILITY = "partCompatibility"; //$NON-NLS-1$
	static final String OPTION_SDK_COMPATIBILITY = "sdkCompatibility"; //$NON-NLS-1$
	static final String OPTION_TOOLCHAIN_COMPATIBILITY = "toolchainCompatibility"; //$NON-NLS-1$

	static final String OPTION_BUILDER_NAME = "builderName"; //$NON-NLS-1$
	static final String OPTION_BUILD_CONFIG = "buildConfiguration"; //$NON-NLS-1$
	static final String OPTION_BUILD_TYPE = "buildType"; //$NON-NLS-1$

	// Values for OPTION_BUILD_TYPE
	static final String BUILD_TYPE_FULL = "buildType_FULL";
	static final String BUILD_TYPE_INCREMENTAL = "buildType_INCREMENTAL";
	static final String BUILD_TYPE_CLEAN = "buildType_CLEAN";

	/**
	 * These share their strings with the matching ISLSProjectCreation keys, for example
	 * INFO_KIT_ID and OPTION_KIT_ID are both "kitID". Change both together or the info and option
	 * maps stop lining up.
	 */
	static final String INFO_PROJECT_LOCATION = "projectLocation"; //$NON-NLS-1$
	static final String INFO_KIT_ID = "kitID"; //$NON-NLS-1$
	static final String INFO_PART_ID = "partID"; //$NON-NLS-1$
	static final String INFO_SDK_ID = "sdkID"; //$NON-NLS-1$
	static final String INFO_TOOLCHAIN_ID = "toolchainID"; //$NON-NLS-1$
	static final String INFO_CONFIGS = "configs"; //$NON-NLS-1$
	static final String INFO_CURRENT_CONFIG = "currentConfig"; //$NON-NLS-1$
	/**
	 * Unlike the INFO_* keys above, this key has no OPTION_* counterpart.
	 */
	static final String INFO_MODULE_REFS = "moduleRefs"; //$NON-NLS-1$

	public IWorkspace getWorkspace();

	public String getWorkspaceLocation();

	public String[] getProjectsInWorkspace();

	public String[] getOpenStudioProjectsInWorkspace();

	public IProject getProject(String projectName);

	public IProject getProjectForFile(String path);

	/*********************************************************************************
	 * Create and manage projects, build and clean projects
	 *********************************************************************************/

	public long getBuildTimeout() throws CoreException;

	/**
	 * Project, config and model arguments across this interface are typed Object. The accepted
	 * runtime types are set by the implementation, not by these signatures.
	 */
	public boolean isCompatibleWithPartOrGroup(Object projectObj, Object partOrFamily);

	/**
	 * Create Simplicity Studio project given a set of options.
	 * 
	 * @param template
	 *            Template to create project from.
	 * @param options
	 *            Set of optional options, all of which might not apply to all
	 *            projects.
	 * @param progressMonitor
	 *            optional Eclipse progress monitor.
	 */
	public IProject createTemplateProject(Object template, Map<String, Object> options, IProgressMonitor progressMonitor)
			throws CoreException;

	/**
	 * Imports an existing project located on disk.
	 * 
	 * @param projectPath
	 *            Path on disk to the existing project or to the desired project
	 *            file.
	 */
	public IProject importExistingProject(String projectPath, Map<String, Object> options,
			IProgressMonitor progressMonitor) throws CoreException;

	/**
	 * Imports an SLS project or template.
	 */
	public IProject importSlsProject(String projectPath, Map<String, Object> options, IProgressMonitor progressMonitor)
			throws CoreException;

	/**
	 * Exports an SLS project file to the given destination.
	 */
	public void exportSlsProjFile(Object slsProjectObj, Map<String, Object> options, String destLocation)
			throws IOException, CoreException;

	/**
	 * Switches the current configuration
	 * 
	 * @param stProjectObj
	 * @param newConfigID
	 */
	public void switchCurrentConfig(Object stProjectObj, Object newConfigID, IProgressMonitor monitor)
			throws CoreException;

	/**
	 * Builds a project.
	 * 
	 * @param stProjectObj
	 * @return Returns the build results.
	 */
	public BuildResults buildProject(Object stProjectObj, Map<String, Object> options,
			IProgressMonitor progressMonitor) throws CoreException;

	/**
	 * Cleans the built artifacts of a project.
	 * 
	 * @param stProjectObj
	 * @param progressMonitor
	 */
	public BuildResults cleanProject(Object stProjectObj, IProgressMonitor progressMonitor) throws CoreException;

	/**
	 * Declared to throw CoreException because producing the text can fail, so callers must handle
	 * it.
	 */
	public String markerToString(IMarker marker) throws CoreException;

	/*********************************************************************************
	 * File I/O related methods.
	 *********************************************************************************/

	public String readFileContents(IProject project, String filePath) throws CoreException, IOException;

	/**
	 * Counterpart of readFileContents, with the same project and path arguments. Both declare
	 * CoreException as well as IOException.
	 */
	public void writeFileContents(IProject project, String filePath, String contents) throws CoreException,
			IOException;

	/**
	 * Returns information on the project. See the INFO_* constants for more
	 * details.
	 */
	public Map<String, Object> getProjectInfo(Object projectObj) throws CoreException;

	/**
	 * Returns configuration info for a config of a project.
	 * 
	 * @param stProjectObj
	 * @param configID
	 */
	public Map<String, Object> getConfigInfo(Object stProjectObj, String configID) throws CoreException;

	/**
	 * Sets configuration info for a config of a project.
	 * 
	 * @param stProjectObj
	 * @param configName
	 * @param configInfo
	 *            key-value pairs, each key representing a particular property.
	 * @param force
	 *            if true, the kit, part and SDK are updated even when they are
	 *            unchanged.
	 */
	public void setConfigInfo(Object stProjectObj, String configName, Map<String, Object> configInfo,
			boolean force) throws CoreException;

	/**
	 * Sets the overall timeout for build/clean processes.
	 * 
	 * @param value
	 */
	public void setBuildTimeout(long value) throws CoreException;

	/**
	 * deleteContents and forceDelete are passed separately, so a caller can delete without forcing
	 * or force without deleting contents.
	 */
	public void deleteProject(Object stProjectObj, boolean deleteContents, boolean forceDelete) throws CoreException;

	/**
	 * The returned model is the kind of object updateProjectFromModel accepts as projectModelObj.
	 */
	public IProjectModel getProjectModel(Object stProjectObj) throws CoreException;

	/**
	 * Applies an edited model back to the project. Its progress monitor is optional, like the
	 * other monitors here.
	 */
	public void updateProjectFromModel(Object stProjectObj, Object projectModelObj, IProgressMonitor progressMonitor)
			throws CoreException;

	/**
	 * The factory is returned without any project argument, unlike the model getters above.
	 */
	public ProjectModelFactory getProjectModelFactory();

}
