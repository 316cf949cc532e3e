/*
 * Manages project modules on top of the generic base manager. A static config builder ties it to
 * ModuleRegistry, to the "moduleProvider" extension element and to a filter that picks which
 * plugin contributions count. The create factories choose that filter by mode: test plugins are
 * excluded in normal use, and only test plugins are used in testing. The manager makes
 * ModuleDescriptor instances for new entries and for model-backed entries.
 */
package com.pelnelio.ide.internal.project.core.modules;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.IDescriptorInternal;
import com.pelnelio.ide.internal.api.core.extensions.ExcludeTestPluginsFilter;
import com.pelnelio.ide.internal.api.core.extensions.OnlyTestPluginsFilter;
import com.pelnelio.ide.internal.api.core.manager.BaseManager;
import com.pelnelio.ide.internal.api.core.manager.IManagerConfig;
import com.pelnelio.ide.internal.api.core.manager.ManagerConfigFactory;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.project.core.modules.IModule;
import com.pelnelio.ide.internal.api.project.core.modules.IModuleDescriptor;
import com.pelnelio.ide.internal.api.project.core.modules.IModuleManager;

import org.eclipse.core.runtime.IConfigurationElement;

public class ModuleManager extends BaseManager<IModuleDescriptor, IModule> implements IModuleManager {

	// =================================================================================================================
	// Factory methods
	
	public static ModuleManager create() {
		return new ModuleManager(false, new ExcludeTestPluginsFilter());
	}

	public static ModuleManager createForTesting() {
		ModuleManager mgr = new ModuleManager(true, new OnlyTestPluginsFilter());
		// The testing variant starts its extension manager right away, so callers can use it
		// without a separate startup call; create() leaves that step to its caller.
		mgr.getExtensionManager().startup();
		return mgr;
	}
	
	// =================================================================================================================
	// Construction

	public ModuleManager(boolean testMode, 
			ITypedFilter<IConfigurationElement> filter) {
		super(createConfig(testMode, filter));
	}
	
	private static IManagerConfig<IModuleDescriptor, IModule> createConfig(boolean testMode, 
			ITypedFilter<IConfigurationElement> filter) {
		// Auto-enable is on, and the given filter decides which configuration elements are read,
		// so one config path serves both normal and test setups.
		return ManagerConfigFactory.forRegistryAndEntity(
					ModuleRegistry.createFactory(), 
					IModule.class)
				.isTestMode(testMode)
				.withSyncLabel("Scanning project modules...")
				.isAutoEnable(true)
				.withRegistry(ModuleRegistry.class)
				.withConfigurationElementFilter(filter)
				.withProviderExtensionElement("moduleProvider")
				.createExtensionBackedManagerConfig();	
	}

	// -----------------------------------------------------------------------------------------------------------------
	public IModuleDescriptor createDescriptor() {
		return new ModuleDescriptor();
	}

	/**
	 * Scope the descriptor properties using the module scope
	 */
	public IModuleDescriptor createDescriptor(MDescriptor mdesc) {
		IModuleDescriptor desc = new ModuleDescriptor(mdesc);
		((IDescriptorInternal)desc).setPropertyScope("module");
		return desc;
	}

}
