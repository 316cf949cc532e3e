package com.pelnelio.ide.internal.api.project.core.modules;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.manager.BaseMapEntityProvider;

import org.eclipse.core.runtime.CoreException;

/**
 * Handles creation & retrieval of modules
 * 
 */
public class StockModuleProvider extends BaseMapEntityProvider<IModuleDescriptor, IModule> {

	@Override
	protected IModule createEntity(IModuleDescriptor desc, String providingBundleId) throws CoreException {
		return new BaseModule(desc, providingBundleId);
	}

	@Override
	public IModule getEntity(IModuleDescriptor desc) throws CoreException {
		// In a PDE launch the cached entity is evicted, so each lookup builds a new BaseModule.
		// Otherwise the cached one is returned.
		if (DevModeUtils.isPlatformPDELaunch()) {
			// if we are in dev mode, we probably want latest project model so lets not cache in this case
			map.remove(desc);
		}
		return super.getEntity(desc);
	}
	
}
