package com.pelnelio.ide.internal.api.project.ui.util;

/**
 * A callback for the <code>KitPartSDKUIHandler</code> class. 
 *
 */
public interface IKitPartSDKUICallback {
	/**
	 * This method will be called after one of the controls has been updated.
	 */
	void updated();
	
	/**
	 * Should return the entity ID of the current selection in the kit selector
	 * control.
	 * 
	 * @return The ID of the current selection in the kit selector control.
	 */
	String getCurrentKitId();
	
	/**
	 * Should return the entity ID of the current selection in the part selector
	 * control.
	 * 
	 * @return The ID of the current selection in the part selector control.
	 */
	String getCurrentPartId();
	
	/**
	 * Should return the entity ID of the current selection in the SDK selector
	 * control.
	 * 
	 * @return The ID of the current selection in the SDK selector control.
	 */
	String getCurrentSdkId();
}
