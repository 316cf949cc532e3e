package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.core.ITypedAdaptable;
import com.pelnelio.ide.internal.project.core.IProjectManagerInternal;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * This interface represents the interface to an entity used to manage configuration related tasks for handling projects
 *
 */
public interface IProjectManager extends ITypedAdaptable,IProjectManagerInternal {
	
	// registered project types. This value is loaded whenever the project manager is constructed
	IProjectTypeRegistry getProjectTypeRegistry();
		
	/**
	 * Returns one type; getProjectTypes returns every matching type. Both can throw CoreException
	 * while the project is examined.
	 */
	IProjectType getProjectType(IProject project) throws CoreException;
    IProjectType[] getProjectTypes(IProject project) throws CoreException;
    
	/**
	 * Handles can be looked up by project name or by IProject.
	 */
	IProjectHandle getProjectHandle(String projectName);
	IProjectHandle getProjectHandle(IProject project);
	
	IProjectHandle[] getAllProjectHandles();
		
	IBuildConfiguration getActiveBuildConfiguration(IProject project) throws CoreException;
		
	void addListener(IProjectManagerListener listener);
	void removeListener(IProjectManagerListener listener);
	/**
	 * Calls buildConfigurationChanged on listeners. Listeners also have a separate callback that
	 * receives only the configuration ids.
	 */
	void fireBuildConfigurationChanged(IProjectHandle projectHandle, IBuildConfiguration oldConfig, IBuildConfiguration newConfig);
	
}
