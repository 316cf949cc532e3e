package com.pelnelio.ide.internal.api.project.core.creator;

import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.ITemplateContext;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplate;
import com.pelnelio.ide.internal.api.variables.core.MapVariableLookup;
import com.pelnelio.ide.internal.api.variables.core.VariableSubstitutionEngine;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/*
 * This base class implements the IProjectHandler methods in order to support the creation of
 * new projects and importing existing projects.
 */
public abstract class BaseProjectHandler implements IProjectHandler, ITemplateContext
{
	/** 
	 * Abstraction of the Eclipse project object handle.
	 */
	protected IProject project;
	
	/**
	 * Reference to the project create or import description 
	 * used to create the Eclipse IProject object and its resources.
	 */
	protected IWriteableProjectDescriptor projectDesc;
	
	/**
	 * Reference to the project descriptor handle that was initialized 
	 * during the creation of or import of the project.
	 */
	protected IProjectHandle projectHandle;
	
	/**
	 * This variable map is used to hold user defined template variable
	 * values needed when executing templates.
	 */
	private Map<String, String> varMap;
	/**
	 * This object map is used to hold user defined template objects
	 * needed when executing template command.
	 */
	private Map<String, Object> objectMap;
	
	/**
	 * Create the base class portion of a new project creation class.
	 * @param projectDesc - the project description used to init the project
	 */
	public BaseProjectHandler(final IWriteableProjectDescriptor projectDesc)
	{
		// Rejected at once because the project and every later step are taken from the descriptor.
		if (projectDesc == null)
			throw new NullPointerException();

		// Setup persistent data objects
		project = projectDesc.getProject();
		// The project is captured once here, so later changes to the descriptor's project do not
		// affect this handler.
		this.projectDesc = projectDesc;
	}
	
	@Override
	public IWriteableProjectDescriptor getProjectDescriptor() {
		return projectDesc;
	}
	
	@Override
	public IProject getProject() {
		return project;
	}
	
	@Override
	public IProjectHandle getProjectHandle() {
		// Null until workOnProject or setProjectHandle assigns it, and it may stay null if
		// creation fails.
		return projectHandle;
	}
	
	@Override
	public void setProjectHandle(final IProjectHandle projectHandle) {
		this.projectHandle = projectHandle;
	}
	
	/**
	 * This method supplies the cached object
	 * @return map containing user defined template variables and their values.
	 */
	@Override
	public Map<String, String> getVariableMap()
	{
		// Created lazily and always the same instance, so values added while templates run are
		// still visible later, for example to getInitiallyOpenedResource.
		if (varMap == null) {
			varMap = new HashMap<String, String>();
		}
		return varMap;
	}

	@Override
	public Map<String, Object> getObjectMap() {
		if (objectMap == null) {
			objectMap = new HashMap<String, Object>();
		}
		return objectMap;
	}
	

	@Override
	public IPath getInitiallyOpenedResource() {
		if (!(projectDesc instanceof INewProjectDescriptor)) {
			return null;
		}
		final ITemplate templ = ((INewProjectDescriptor) projectDesc).getTemplate();
		if (templ == null) {
			return null;
		}
		String path = (String)templ.getProperty("initiallyOpenedResource");
		// An empty property means there is no resource to open.
		if (path == null || path.isEmpty()) {
			return null;
		}
		if (projectDesc instanceof INewProjectDescriptor) {
			// Template variables in the path are replaced from the variable map, so the result
			// depends on values set while the template ran.
			path = new VariableSubstitutionEngine('(').substitute(path, new MapVariableLookup(getVariableMap()));
		}
		return new Path(path);
	}

}
