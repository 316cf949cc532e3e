/*
 * Holds a project handle, a project descriptor and two lazily created maps, one of string
 * variables and one of named objects, for template processing. getProject always goes through the
 * current handle, which setProjectHandle may replace.
 */
package com.pelnelio.ide.internal.api.project.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

public class BaseTemplateContext implements ITemplateContext {

    private IProjectHandle handle;
    private HashMap<String, String> varMap;
    private HashMap<String, Object> objMap;
    private IProjectDescriptor projDesc;

    /**
     * Takes the descriptor from the handle, whereas the two-argument constructor lets the
     * descriptor differ from the handle's own.
     */
    public BaseTemplateContext(IProjectHandle handle) {
        this.projDesc = handle.getDescriptor();
        this.handle = handle;
    }

    public BaseTemplateContext(IProjectDescriptor projDesc, IProjectHandle handle) {
        this.projDesc = projDesc;
        this.handle = handle;
    }

    @Override
    public IProject getProject() {
        return handle.getProject();
    }

    @Override
    public IProjectDescriptor getProjectDescriptor() {
        return projDesc;
    }

    @Override
    public IProjectHandle getProjectHandle() {
        return handle;
    }

    @Override
    public void setProjectHandle(IProjectHandle projectHandle) {
        this.handle = projectHandle;
    }

    @Override
    public Map<String, String> getVariableMap() {
        // Created on first request, after which the same map is returned, so callers fill it in
        // place.
        if (varMap == null) {
            varMap = new HashMap<String, String>();
        }
        return varMap;
    }

    @Override
    public Map<String, Object> getObjectMap() {
        if (objMap == null) {
            objMap = new HashMap<String, Object>();
        }
        return objMap;
    }


}
