package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.internal.api.core.manager.SingletonAccessor;
import com.pelnelio.ide.internal.scripting.core.Activator;
import com.pelnelio.ide.internal.scripting.core.ScriptRegistry;

/**
 * The script access point that allows access to the script engines as well as
 * services related to them.
 */
public class Script
{

	private Script()
	{
	}

	/**
	 * Holder idiom: the registry is created, registered and started once, on the first registry()
	 * call, with class initialisation making this thread-safe.
	 */
	private static class SingletonHolder
	{
		/** The single instance of the registry */
		private static final ScriptRegistry INSTANCE = ScriptRegistry.create();
		static
		{
			// Ensure registered for listening to the registry
			Activator.extRegistry.add(INSTANCE);
			INSTANCE.getExtensionManager().startup();
		}
	}

	@SingletonAccessor
	public static IScriptRegistry registry()
	{
		return SingletonHolder.INSTANCE;
	}
}
