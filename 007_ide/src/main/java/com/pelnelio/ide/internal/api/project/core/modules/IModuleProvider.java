package com.pelnelio.ide.internal.api.project.core.modules;

import com.pelnelio.ide.internal.api.core.manager.IEntityProvider;

/**
 * Provider for modules
 * 
 */
public interface IModuleProvider extends IEntityProvider<IModuleDescriptor, IModule> {

}
