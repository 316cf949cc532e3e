// Stand-in for the device manager library's IDeviceHandler (com.pelnelio.foundation): per-device object
// that a handler factory attaches; IDevice.getAdapter asks it first.
package com.pelnelio.foundation.device.handler;

import org.eclipse.core.runtime.IAdaptable;

import com.pelnelio.foundation.device.locator.IDeviceLocatorInfo;

public interface IDeviceHandler extends IAdaptable {

	/** A locator reported new information about the device. */
	void locatorUpdate(IDeviceLocatorInfo info);

	/** The device left the DeviceManager. */
	void dispose();
}
