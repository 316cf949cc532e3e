/*
 * Holds the single module manager, created lazily on the first manager() call when the nested
 * holder class loads.
 */
package com.pelnelio.ide.internal.api.project.core.modules;

import com.pelnelio.ide.internal.api.core.manager.SingletonAccessor;
import com.pelnelio.ide.internal.project.core.Activator;
import com.pelnelio.ide.internal.project.core.modules.ModuleManager;

/**
 * Holder for manager
 * 
 */
public class Module {
	
	private Module() {
	}
	
	private static class SingletonHolder {
		private static final ModuleManager INSTANCE;

		static {
            // The static initializer creates the manager, post-initializes it, registers it with
            // the extension registry, starts its extensions, then runs post-startup, once.
            INSTANCE = ModuleManager.create();
            INSTANCE.postInit();
            Activator.extRegistry.add(INSTANCE);
            INSTANCE.getExtensionManager().startup();
            INSTANCE.postStartup();
		}
	}
	
	/**
	 * Singleton accessor
	 * @return the one and only instance of our module manager
	 */
	@SingletonAccessor
	public static IModuleManager manager() {
		return SingletonHolder.INSTANCE;
	}
	
}
