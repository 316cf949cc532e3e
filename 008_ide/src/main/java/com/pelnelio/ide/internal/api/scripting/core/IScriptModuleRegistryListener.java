package com.pelnelio.ide.internal.api.scripting.core;

/**
 * This listens to the loading of the script modules
 * 
 */
public interface IScriptModuleRegistryListener
{

	/**
	 * When a script module gets loaded, this is called.
	 * 
	 * @param moduleName
	 *            the name of the module being loaded
	 * @param provider
	 *            the provider of the module
	 */
	public void loadedProvider(String moduleName, IScriptModuleProvider provider);
}
