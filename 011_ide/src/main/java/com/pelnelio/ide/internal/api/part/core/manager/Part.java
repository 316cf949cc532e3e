package com.pelnelio.ide.internal.api.part.core.manager;

import com.pelnelio.ide.internal.api.core.manager.SingletonAccessor;
import com.pelnelio.ide.internal.part.core.Activator;
import com.pelnelio.ide.internal.part.core.PartManager;

/***********************************************************************************
 * The Main entry point to the Part API
 ***********************************************************************************/
public class Part {

	private Part(){}

	/**
	 * The Class SingletonHolder.
	 */
	private static class SingletonHolder{
		/**
		 * Loaded only on the first call to manager(), so the manager is created and started once,
		 * lazily, and the JVM's class initialization makes that thread-safe.
		 */
		private static final PartManager INSTANCE = PartManager.create();

		// initialize the manager.
		// the manager must be done this way in order to
		// fully initialize internal referencing
		static{
			// The manager is registered only after postInit, and its extension manager starts only
			// after registration.
			INSTANCE.postInit();
			Activator.getExtensionManagerRegistry().add(INSTANCE);
			INSTANCE.getExtensionManager().startup(); // start the extension manager
			INSTANCE.postStartup();
		}
	}

	/**
	 * Manager.
	 *
	 * @return the i part manager
	 */
	@SingletonAccessor
	public static IPartManager manager(){
		return SingletonHolder.INSTANCE;
	}
}
