package com.pelnelio.ide.internal.api.kit.core;

import com.pelnelio.ide.internal.api.core.manager.SingletonAccessor;
import com.pelnelio.ide.internal.kit.core.Activator;
import com.pelnelio.ide.internal.kit.core.KitManager;

/**
 * The Kit holder class contains the KitManager singleton and its
 * enclosing class.
 * 
 */
public class Kit {

	private Kit() {
		// no instances
	}

	/**
	 * Singleton holder class to keep shared singleton together.
	 */
	private static class SingletonHolder {
		/**
		 * Created on the first call to manager(). JVM class initialization runs this block once
		 * and makes the finished manager visible to all threads.
		 */
		private static final KitManager INSTANCE;
		static {
			// Created lazily on first access.
			INSTANCE = KitManager.create();
			INSTANCE.postInit();
			// Ordering is important here. The manager is registered with
			// the extension registry before its extensions are started.
			Activator.extRegistry.add(INSTANCE);
			INSTANCE.getExtensionManager().startup();
			INSTANCE.postStartup();
		}
	}

	/**
	 * The singleton instance of the kit manager.
	 * 
	 * @return the singleton kit manager.
	 */
	@SingletonAccessor
	public static IKitManager manager() {
		return SingletonHolder.INSTANCE;
	}

}
