package com.pelnelio.ide.internal.api.core;

/**
 * Loaded from the initialSetupHelpers extension point, and invokeSetup runs only when needsSetup
 * is true unless setup is forced.
 */
public interface IInitialSetupHelper {
	
	/**
	 * returns true if this helper thinks user setup is needed.
	 * @return true if user setup is needed
	 */
	boolean needsSetup();

	/**
	 * invokes user setup. This will be called on the UI thread.
	 */
	void invokeSetup();
}
