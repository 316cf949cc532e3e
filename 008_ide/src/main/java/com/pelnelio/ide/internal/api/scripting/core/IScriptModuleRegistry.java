package com.pelnelio.ide.internal.api.scripting.core;

import org.eclipse.core.runtime.CoreException;

/**
 * The registry for script modules that allows to add and to retrieve script
 * module names or script modules.
 * 
 */
public interface IScriptModuleRegistry
{

	/**
	 * Returns the names of all script modules that are defined and thus might
	 * be loaded at any time as script objects via the script manager. Script
	 * modules correspond to script interfaces that provides access to related
	 * services.
	 * 
	 * @return the names of all used script modules, never null but possibly
	 *         empty array
	 */
	public String[] getScriptModuleNames();

	/**
	 * Returns all providers of the registry. The providers can create a module,
	 * which is actually installed into the scripting context.
	 * <p>
	 * This way of providing the modules is deprecated in favor of the extension
	 * registration.
	 * 
	 * @return the providers of the registry or an empty array if no providers
	 *         are present
	 * @deprecated this API is deprecated please use the extension registration
	 *             facilities instead.
	 */
	@Deprecated
	public IScriptModuleProvider[] getScriptModuleProviders();

	/**
	 * Returns the providers that are loaded so far, the non-deprecated counterpart to
	 * getScriptModuleProviders.
	 */
	public IScriptModuleProvider[] getLoadedScriptModuleProviders();

	/**
	 * Returns a provider for the script module or null if none available. The
	 * provider creates the script module or accesses an already created one and
	 * provides it to the scripting engine. A module is loaded in this method.
	 * 
	 * @param name
	 *            the name of the module of interest
	 * @return the module provider or null if none available for the module name
	 * @throws CoreException
	 */
	public IScriptModuleProvider getScriptModuleProvider(String name) throws CoreException;

	/**
	 * Registers a listener whose loadedProvider is called each time a module is loaded, as happens
	 * in getScriptModuleProvider.
	 */
	public void addListener(IScriptModuleRegistryListener l);

	/**
	 * Removes a listener added with addListener so it gets no further load notifications.
	 */
	public void removeListener(IScriptModuleRegistryListener l);

}
