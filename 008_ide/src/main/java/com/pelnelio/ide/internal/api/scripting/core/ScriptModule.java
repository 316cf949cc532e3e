package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.internal.api.core.manager.SingletonAccessor;
import com.pelnelio.ide.internal.scripting.core.Activator;
import com.pelnelio.ide.internal.scripting.core.ScriptModuleRegistry;
import com.pelnelio.ide.scripting.core.scripting.ISLSScriptAPI;

/**
 * Access point to the script module registry.
 */
public class ScriptModule
{

	private ScriptModule()
	{
	}

	/**
	 * Same holder idiom as Script: created, registered and started once, on the first registry()
	 * call.
	 */
	private static class SingletonHolder
	{
		/** The single instance of the registry */
		private static final ScriptModuleRegistry INSTANCE = new ScriptModuleRegistry();
		static
		{
			// Ensure registered for listening to the registry (in case of extension point)
			Activator.extRegistry.add(INSTANCE);
			INSTANCE.getExtensionManager().startup();
		}
	}

	@SingletonAccessor
	public static IScriptModuleRegistry registry()
	{
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * Creates a script API object with registered modules.
	 * 
	 * @return the new script API
	 */
	public static ISLSScriptAPI createScriptAPI(ScriptEngineContext context)
	{
		// Names are registered as unloaded placeholders; each module is loaded only when a script
		// first accesses it.
		final SLSScriptAPI api = new SLSScriptAPI(context);
		for (String name : ScriptModule.registry().getScriptModuleNames())
		{
			api.registerModule(name);
		}
		return api;
	}
}
