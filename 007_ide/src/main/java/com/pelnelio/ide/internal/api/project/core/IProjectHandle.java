package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModel;
import com.pelnelio.ide.internal.api.project.core.model.MProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;

/**
 * This interface represents the interface to an entity used to manage a single project. A project
 * handle is bound to a specific project name and a specific project type.
 *
 */
public interface IProjectHandle extends IDescriptorEntity<IProjectDescriptor>{
	/**
	 * Folder name with a leading dot.
	 */
	public final static String PDM_PROJ_FOLDER_NAME = ".pdm"; //$NON-NLS-1$
	

	IProjectManager getProjectManager();
	
	IProject getProject();
	IProjectType getProjectType();
    
    /*
     * These two functions are attached to the project handle instead of the descriptor as they are not persisted 
     * separately from the shared project model model and need to operate directly on the project model
     */
    //global view of all project modules that belong to a specific project
    void addProjectDefinedModule(MProject module);
	/**
	 * Returns modules added through addProjectDefinedModule. They live in the shared project
	 * model, not in the descriptor.
	 */
	MProject[] getProjectDefinedModules();
    
    /**
     * Sets up a project, loading in the configuration from the given project descriptor.
     * 
     * @param status
     * @param monitor
     * @throws CoreException
     */
    void create(IWriteableProjectDescriptor newProjDesc, MultiStatus status, IProgressMonitor monitor) throws CoreException;

    /**
     * Edits the project. This adjusts the project descriptor to a new set of files if anything has changed,
     * performs a new makefile generation attempt, then imports the new build settings.
     */
    void edit() throws CoreException;

    /**
     * The metadata-only counterpart of edit.
     */
    void editMetadata() throws CoreException;
    
    void revert() throws CoreException;
    
    /**
     * The flag says whether the descriptor is dirty. IBuildConfiguration.synchronizeVariables
     * takes a force flag instead.
     */
    boolean synchronizeVariables(boolean isDescriptorDirty);
	
    void setup(IProjectModel model, IProgressMonitor monitor) throws CoreException;

    
    /**
	 * Get the current list of build configurations for this project
	 */
	IBuildConfiguration[] getBuildConfigurations();
	
	/**
	 * Sets the current build configuration.
	 * The new configuration must belong to the current project.
	 * 
	 * @param buildConfig the new build configuration
	 */
	void setCurrentConfiguration(IBuildConfiguration buildConfig) throws CoreException;

	/**
	 * Retrieves the current build configuration.
	 * 
	 * @return the current build configuration
	 */
	IBuildConfiguration getCurrentConfiguration();

	/**
	 * Looks up by id. The next method looks up by label, while the descriptor looks up by name.
	 */
	IBuildConfiguration findBuildConfiguration(String id);
	
	IBuildConfiguration findBuildConfigurationByLabel(String label);
	
	/**
	 * Sets this configuration as dirty externally.
	 * 
	 * @param dirty true, if the configuration is now dirty; false, if the configuration is no longer dirty.
	 */
	void setConfigurationDirty(IBuildConfiguration buildConfiguration, boolean dirty);

	/**
	 * Adds a new build configuration to represent the specified configuration descriptor.
	 * 
	 * @param newBuildConfigDesc a new configuration descriptor for a build configuration yet to be added
	 * @return the newly added build configuration
	 */
	IBuildConfiguration addBuildConfiguration(IBuildConfigurationDescriptor newBuildConfigDesc) throws CoreException;

	/**
	 * Removes an existing build configuration
	 * 
	 * @param buildConfig the build configuration to delete
	 */
	void removeBuildConfiguration(IBuildConfiguration buildConfig) throws CoreException;


	/**
	 * Synchronously saves a project descriptor to persistent storage.
	 * 
	 * 
	 */
	void save(MultiStatus status, IProgressMonitor monitor) throws CoreException;
	/**
	 * Same as the other save but without a MultiStatus for collecting problems.
	 */
	void save(IProgressMonitor  monitor) throws CoreException;
	
	/**
	 * The overload with a MultiStatus collects problems there; the one without it has nowhere to
	 * collect them.
	 */
	void update(MultiStatus status) throws CoreException;
	void update() throws CoreException;

	/**
	 * Takes a progress monitor and may throw CoreException.
	 */
	void persist(IProgressMonitor monitor) throws CoreException;

}
