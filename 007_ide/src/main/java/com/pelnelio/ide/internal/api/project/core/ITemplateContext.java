package com.pelnelio.ide.internal.api.project.core;

import java.util.Map;

import org.eclipse.core.resources.IProject;

/**
 * The template context stores the project, project description, variables and objects used when processing project templates.
 *
 */
public interface ITemplateContext {

    /**
     * Returns the project.
     * 
     * @return the IProject
     */
    IProject getProject();

    /**
     * The project descriptor that created this context
     * 
     * @return The project descriptor
     */
    IProjectDescriptor getProjectDescriptor();

    /**
     * Returns the handle to the project that is currently being built.
     * 
     * @return The handle
     */
    IProjectHandle getProjectHandle();

    /**
     * Sets the handle to the project that is currently being built.
     * 
     * @param handle
     */
    void setProjectHandle(IProjectHandle handle);

    /**
     * Returns a map of variables in the context.
     * 
     * @return The map of variables in the context
     */
    Map<String, String> getVariableMap();

    /**
     * Returns the java objects in the context, stored with a string key.
     * 
     * @return The map of objects stored in the context with a string key.
     */
    Map<String, Object> getObjectMap();

}
