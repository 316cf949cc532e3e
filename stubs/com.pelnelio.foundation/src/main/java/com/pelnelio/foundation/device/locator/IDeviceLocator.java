// Stand-in for the device manager library's IDeviceLocator (com.pelnelio.foundation): finds devices and
// reports them to a listener. Declared as locator in the extension point
// com.pelnelio.foundation.deviceSupport and run by the DeviceLocatorManager.
package com.pelnelio.foundation.device.locator;

import org.eclipse.core.runtime.IAdaptable;

import com.pelnelio.foundation.device.DeviceTokenMap;

public interface IDeviceLocator extends IAdaptable {

	/** Looks for devices and reports what it finds (and what is gone) to the listener. */
	void locate(IDeviceLocatorListener listener);

	/** Looks again at one device it reported. */
	void refresh(IDeviceLocatorInfo info, IDeviceLocatorListener listener);

	/** Stops what the locator is doing. */
	void halt();

	/** The locator will not be used again. */
	void shutdown();

	/** The locator's settings (see CoreDeviceLocatorTokens). */
	DeviceTokenMap settings();

	/** Pause in ms between runs the DeviceLocatorManager schedules; 0 runs it only on request. */
	default int repeatIntervalMs() {
		return 0;
	}
}
