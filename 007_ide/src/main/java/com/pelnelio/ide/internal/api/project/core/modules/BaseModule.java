/*
 * Wraps a module descriptor and turns the slsproj files it points to into project models. Each
 * create method loads an MProject from the descriptor's client or build URI through
 * ProjectModelModuleUtils, stores it in a field, and builds an IProjectModel from it with the
 * given variable lookup. A null load returns null. The client model takes this module's id when
 * its own id is empty.
 */
package com.pelnelio.ide.internal.api.project.core.modules;

import com.pelnelio.ide.internal.api.core.BaseVersionedDescriptorEntity;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModel;
import com.pelnelio.ide.internal.api.project.core.engine.ProjectModelModuleUtils;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.variables.core.IVariableLookup;

import org.eclipse.core.runtime.CoreException;

/**
 * Base implementation of module
 * 
 */
public class BaseModule extends BaseVersionedDescriptorEntity<IModuleDescriptor> implements IModule {

	public BaseModule(IModuleDescriptor desc, String providingBundleId) {
		super(desc, providingBundleId);
	}

	@Override
	protected String getDefaultPropertyScope() {
		return ModuleProperties.PROPERTY_SCOPE;
	}

	/**
	 * Hold the last loaded models; each create call overwrites them, and a null load leaves null
	 * here.
	 */
	private MProject clientProjectModel;
	private MProject buildProjectModel;
	
	@Override
	public IProjectModel createClientProjectModel(IVariableLookup variableLookup) throws CoreException {
		clientProjectModel = loadClientModel();
		if (clientProjectModel == null) return null;
		if (TextUtils.isEmpty(clientProjectModel.getId())) {
			clientProjectModel.setId(getId());
		}
		return ProjectModelModuleUtils.createModuleModel(clientProjectModel, variableLookup);		
	}
	
	/**
	 * Protected, so a subclass can override where the client model is loaded from.
	 */
	protected MProject loadClientModel() throws CoreException {
		return ProjectModelModuleUtils.loadMProjectModel(getDescriptor().getClientProjectModelURI());
	}

	@Override
	public IProjectModel createBuildProjectModel(IVariableLookup variableLookup) throws CoreException {
		buildProjectModel = loadBuildModel();
		if (buildProjectModel == null) return null;
		return ProjectModelModuleUtils.createModuleModel(buildProjectModel, variableLookup);
			
	}
	
	protected MProject loadBuildModel() throws CoreException {
		return ProjectModelModuleUtils.loadMProjectModel(getDescriptor().getBuildProjectModelURI());
	}

}
