package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.scripting.core.scripting.annotations.NoScript;

/**
 * The script module provider provides its name and provides a module when
 * activated. The provided module is in fact what becomes a script module in
 * the script engines.
 * 
 */
@NoScript
public interface IScriptModuleProvider
{
	/**
	 * Returns the name of the script module that this provider provides
	 * 
	 * @return the name of the script module
	 */
	public String getName();

	/**
	 * Creates the module or returns the already existing one
	 * 
	 * @return the module or null in case of an error
	 */
	public IScriptModule getModule(ScriptEngineContext context);

	/**
	 * Returns the id of the bundle that supplies this provider, as a plain string.
	 */
	public String getProvidingBundleId();
}
