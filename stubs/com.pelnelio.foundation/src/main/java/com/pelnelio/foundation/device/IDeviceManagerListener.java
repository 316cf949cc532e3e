// Stand-in for the device manager library's IDeviceManagerListener (com.pelnelio.foundation).
package com.pelnelio.foundation.device;

public interface IDeviceManagerListener {

	void deviceAdded(IDevice device);

	void deviceRemoved(IDevice device);

	/** A locator reported new information about a device already known. */
	void deviceUpdate(IDevice device);
}
