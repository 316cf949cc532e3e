package com.pelnelio.ide.internal.api.part.core;

import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;

/**
 * This extension point is used to provide information which part is active on the connected target device. 
 * This can be implemented as:
 * - A debug context which knows which target is connected obviously. 
 * - Using a JTAG chain. 
 * 
 * This interface is connected to the "devicePartDetector" registered extension
 */
public interface IDevicePartDetector {

	/**
	 * Returns part Id from a device selector or null if not found. 
	 */
	public String getPartIdFromDeviceSelector(IDeviceMemento context);
}
