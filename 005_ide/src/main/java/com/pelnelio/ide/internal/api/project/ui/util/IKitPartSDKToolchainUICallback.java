package com.pelnelio.ide.internal.api.project.ui.util;

/**
 * A callback for the <code>KitPartSDKToolchainUIHandler</code> class. 
 *
 */
public interface IKitPartSDKToolchainUICallback extends IKitPartSDKUICallback {
	/**
	 * Should return the entity ID of the current selection in the toolchain
	 * selector control.
	 * 
	 * @return The ID of the current selection in the toolchain selector 
	 *  	   control.
	 */
	String getCurrentToolchainId();
}
