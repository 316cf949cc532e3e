package com.pelnelio.ide.internal.api.sdk.core;

import com.pelnelio.ide.internal.api.core.manager.SingletonAccessor;
import com.pelnelio.ide.internal.sdk.core.Activator;
import com.pelnelio.ide.internal.sdk.core.SDKManager;

/**
 * Stock accessors for SDK. Development is through the SDK manager, and consumption is performed through the manager with respect to descriptor instances.
 * 
 */

public class SDK {
	private SDK() {
	}

	private static boolean sandboxManager = false;
	private static boolean loaded = false;

	/**
	 * The holder idiom defers building the manager until the first manager() call, so setSandbox
	 * only has effect before that call.
	 */
	private static class SingletonHolder {
		static final SDKManager INSTANCE;

		static {
			INSTANCE = sandboxManager ? SDKManager.createForSandbox() : SDKManager.create();
			// Set before reset and startup, so a setSandbox call made while the manager is
			// starting still throws.
			loaded = true;
			if (sandboxManager) {
				// Only the sandboxed manager is reset here; the regular one keeps its state.
				INSTANCE.reset();
			}
			INSTANCE.postInit();

			// Registering with the activator lets Activator.stop shut this manager's extensions
			// down.
			Activator.extRegistry.add(INSTANCE);
			INSTANCE.getExtensionManager().startup();

			// Runs last, after the extension manager has started.
			INSTANCE.postStartup();
		}
	}

	/**
	 * Get the SDK manager. Defaults to the non-sandbox manager instance.
	 * 
	 * @return the singleton SDK manager.
	 */
	@SingletonAccessor
	public static ISDKManager manager() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Forces the SDK Manager to be sandboxed. This must be called before the singleton holder is activated. This is a method to be used for testing the SDK manager.
	 * 
	 * @param sandboxed
	 *            a flag indicating whether the Sandbox manager should be supplied.
	 * @throws IllegalStateException
	 *             if this method is called after the manager has been loaded.
	 */
	public static void setSandbox(boolean sandboxed) {
		if (loaded) {
			throw new IllegalStateException("SDK manager can only be set as sandboxed before it starts up!");
		}
		sandboxManager = sandboxed;
	}

}
