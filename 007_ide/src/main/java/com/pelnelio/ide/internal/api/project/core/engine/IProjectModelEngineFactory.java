package com.pelnelio.ide.internal.api.project.core.engine;

import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.MProjectResourceTree;
import com.pelnelio.ide.internal.api.variables.core.IVariableLookup;
import com.pelnelio.ide.internal.project.core.engine.ProjectModelEngineFactory;

import java.net.URI;

/**
 * A factory for creating engines for projects, project models or just creating project models from other things.
 */
public interface IProjectModelEngineFactory {
	
	/**
	 * Shared instance created when this interface is initialized, which ties the interface to
	 * ProjectModelEngineFactory.
	 */
	public final static IProjectModelEngineFactory INSTANCE = new ProjectModelEngineFactory();
	
	public IProjectModel createProjectModel(MProject model, IVariableLookup lookup);
	public IProjectModel createExistingProjectModel(MProject model, IVariableLookup lookup, URI contentRootURI, MProjectResourceTree resourceTree);
	public IProjectModel createProjectModelWithLookup(IProjectModel model, IVariableLookup lookup); // creates a model with new lookup, taking all remaining properties of the old model
	public IProjectModel createUserProjectModel(MProject model, IProjectModel toBindTo);
	public IProjectModelEngine createProjectModelEngine(IProjectModel model);
	
	/**
	 * Variant of createProjectModelEngine that also takes a user model, such as one built by
	 * createUserProjectModel.
	 */
	public IProjectModelEngine createProjectModelEngine(IProjectModel projectModel, IProjectModel userModel);
}
