package com.pelnelio.ide.scripting.core.scripting;

import com.pelnelio.ide.internal.api.scripting.core.IScriptModule;

/**
 * SLS script module for common functionality that's necessary across modules
 */
public interface ISLSCoreModule extends IScriptModule {

	/** Module name */
	String NAME = "core";
	
	/** Module version */
	int VERSION = 0;
	
	/**
	 * Gets the product name
	 * 
	 * NOTE: Should also be available on the Studio API: API.productName
	 * 
	 * @return the product name
	 */
	String getProductName();
	
	/**
	 * Adds a context bundle file to the context. This makes all items accessible through the context in EL
	 * 
	 * NOTE: Should only be called from the startup main JS file
	 * 
	 * @param bundleModuleName The bundle module JS file name (without .js extension)
	 * @throws UnsupportedOperationException Thrown if not running in the main JS file
	 * @throws IllegalArgumentException Thrown if the file name is invalid, or the resource is not found
	 */
	void addContextBundle(String bundleModuleName) throws UnsupportedOperationException, IllegalArgumentException;
	
	/**
	 * Implementations decide what counts as a development build; this interface only fixes the
	 * boolean result.
	 */
	boolean isDevelopmentBuild();
	
	/**
	 * True while running under unit tests. It declares no checked exceptions, so callers need no
	 * try block.
	 */
	boolean isUnitTesting();
}
