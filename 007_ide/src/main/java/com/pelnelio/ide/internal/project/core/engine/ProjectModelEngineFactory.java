/*
 * Creates project models and engines, mostly by passing the arguments straight to the ProjectModel
 * and ProjectModelEngine constructors. Two methods derive a model from an existing one, reusing
 * its content root URI and resource tree and linking it to a raw model through setRawModel.
 */
package com.pelnelio.ide.internal.project.core.engine;

import com.pelnelio.ide.internal.api.project.core.engine.IProjectModel;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModelEngine;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModelEngineFactory;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.MProjectResourceTree;
import com.pelnelio.ide.internal.api.variables.core.ChainedVariableLookup;
import com.pelnelio.ide.internal.api.variables.core.IVariableLookup;

import java.net.URI;

/**
 * Implementation of the project model engine factory
 */
public class ProjectModelEngineFactory implements IProjectModelEngineFactory {

	@Override
	public IProjectModel createProjectModel(MProject model, IVariableLookup lookup) {
		return new ProjectModel(model, lookup);
	}

    @Override
    public IProjectModel createExistingProjectModel(MProject model, IVariableLookup variableLookup, URI uri, MProjectResourceTree projectResourceTree) {
        return new ProjectModel(model, variableLookup, uri, projectResourceTree);
    }

    /**
     * Layers an extra lookup over an existing model: the new lookup is passed first to
     * ChainedVariableLookup and the model's own lookup second, and the model's raw model is
     * carried over rather than the model itself.
     */
    @Override
    public IProjectModel createProjectModelWithLookup(IProjectModel model, IVariableLookup variableLookup) {
        ProjectModel pm = new ProjectModel(model.getModel(), new ChainedVariableLookup(variableLookup, model.getVariableLookup()), model.getContentRootURI(), model.getProjectResourceTree());
        pm.setRawModel(model.getRawModel());
        return pm;
    }

    /**
     * Wraps a user MProject in a model that shares the raw model's variable lookup, content root
     * and resource tree, and records the given model as its raw model.
     */
    @Override
    public IProjectModel createUserProjectModel(MProject userModel, IProjectModel rawModel) {
        // this is an existing project model
        ProjectModel model = new ProjectModel(userModel, rawModel.getVariableLookup(),
                rawModel.getContentRootURI(), rawModel.getProjectResourceTree());
        model.setRawModel(rawModel);
        return model;
    }

    @Override
	public IProjectModelEngine createProjectModelEngine(IProjectModel model) {
	    return new ProjectModelEngine(model);
	}

    /**
     * Engine built from a raw model and a user model, passed in that order.
     */
    @Override
    public IProjectModelEngine createProjectModelEngine(IProjectModel rawModel, IProjectModel userModel) {
        return new ProjectModelEngine(rawModel, userModel);
    }

}
