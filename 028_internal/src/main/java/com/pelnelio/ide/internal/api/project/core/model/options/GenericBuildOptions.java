/*
 * Gives lazy, once-only access to the generic build options registry through a holder class that
 * is initialized on the first registry() call.
 */
package com.pelnelio.ide.internal.api.project.core.model.options;

import com.pelnelio.ide.internal.api.core.manager.SingletonAccessor;
import com.pelnelio.ide.internal.project.core.model.Activator;
import com.pelnelio.ide.internal.project.core.model.options.GenericBuildOptionsRegistry;

public class GenericBuildOptions
{
	private static class SingletonHolder
	{
		private static final GenericBuildOptionsRegistry INSTANCE = GenericBuildOptionsRegistry.create();

		/**
		 * Runs after INSTANCE is assigned because static initializers run in textual order; it
		 * adds the registry to Activator.extRegistry, then starts its extension manager.
		 */
		static
		{
			// add to the plugin's extension registry
			Activator.extRegistry.add( INSTANCE );

			// start the extension registration
			INSTANCE.getExtensionManager().startup();
		}
	}

	@SingletonAccessor
	public static IGenericBuildOptionsRegistry registry()
	{
		return SingletonHolder.INSTANCE;
	}
}
