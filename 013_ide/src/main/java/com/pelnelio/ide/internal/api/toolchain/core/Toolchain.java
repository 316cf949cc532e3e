/*
 * Gives global access to one toolchain manager, created lazily on the first call to manager()
 * through a holder class.
 */
package com.pelnelio.ide.internal.api.toolchain.core;

import com.pelnelio.ide.internal.api.core.manager.SingletonAccessor;
import com.pelnelio.ide.internal.toolchain.core.Activator;
import com.pelnelio.ide.internal.toolchain.core.ToolchainManager;

public class Toolchain {
	// *******************************************************************************************
	// Singleton support
	private Toolchain() {
	}

	private static class SingletonHolder {
		private static final ToolchainManager INSTANCE = ToolchainManager.create();
		static {
			INSTANCE.postInit();
			Activator.extRegistry.add(INSTANCE);
			INSTANCE.getExtensionManager().startup();
			INSTANCE.postStartup();
		}
	}

	@SingletonAccessor
	public static IToolchainManager manager() {
		return SingletonHolder.INSTANCE;
	}

}
