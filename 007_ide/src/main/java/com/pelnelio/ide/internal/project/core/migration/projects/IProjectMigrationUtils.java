package com.pelnelio.ide.internal.project.core.migration.projects;

import com.pelnelio.ide.internal.project.core.migration.IProjectMigrationModel;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface used to provide common utilities that allow IDE to list, create
 * and manage existing projects
 *
 */
public interface IProjectMigrationUtils {
	
    /**
     * Retrieve the projects in the given location
     * @param location
     * @return Map of project path location and project names for this location
     */
	public Map<String,String> getAllWorkspaceProjects(String location);
	
	/**
	 * Retrieve non-default location workspace projects
     * @param workspaceLocation
	 * @return Map of project path location and project names for this location
	 */
	public Map<String, String> getProjectsExternalToWorkspace(String workspaceLocation);

	/**
	 * Retrieve default location workspace projects
     * @param workspaceLocation
	 * @return Map of project path location and project names for this location
	 */
	public Map<String, String> getProjectsInternalToWorkspace(String workspaceLocation);
	
	/**
	 * Actually imports an existing project
     * @param model project migration model to create existing project with
	 * @param isStrictRulesRequired that might sacrifice flexibility for a stronger adherence
	 * to the IDE rules in terms of location and folder structure
	 * @param aMonitor progress monitor
	 * @return true if the import succeeds
	 * @throws java.lang.reflect.InvocationTargetException
	 * @throws java.lang.InterruptedException
	 */
	public boolean createExistingProject(IProjectMigrationModel model,
            boolean isStrictRulesRequired, IProgressMonitor aMonitor) 
            throws InvocationTargetException, InterruptedException;  
	/**
	 * Returns default project location
     * @return default project path
	 */
	public IPath getDefaultWorkspace();
	
	/**
	 * Checks whether a given location is a valid workspace
     * @param workspaceLocation to check
	 * @return true if this location is a valid workspace
	 */
    public boolean isValidWorkspace(IPath workspaceLocation);

    /**
     * Retrieve the project migration models from given workspace location
     * @param workspaceLocation
     * @return a list of import project migration models
     */
    public List<IProjectMigrationModel> getAllWorkspaceProjectModels(String workspaceLocation);
	
}
