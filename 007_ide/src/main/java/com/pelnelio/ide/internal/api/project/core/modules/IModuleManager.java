package com.pelnelio.ide.internal.api.project.core.modules;

import com.pelnelio.ide.internal.api.core.manager.IManager;

/**
 * Manager for modules
 * 
 */
public interface IModuleManager extends IManager<IModuleDescriptor, IModule>{
}
