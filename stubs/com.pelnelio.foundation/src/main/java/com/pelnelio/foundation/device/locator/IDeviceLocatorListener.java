// Stand-in for the device manager library's IDeviceLocatorListener (com.pelnelio.foundation); the
// DeviceLocatorManager is the listener the locators report to.
package com.pelnelio.foundation.device.locator;

public interface IDeviceLocatorListener {

	/** @param expected number of devices expected, -1 when not known */
	void locatorStarted(IDeviceLocator locator, int expected);

	void locatorFinished(IDeviceLocator locator);

	void deviceFound(IDeviceLocator locator, IDeviceLocatorInfo[] infos);

	void deviceRemoved(IDeviceLocator locator, IDeviceLocatorInfo[] infos);
}
