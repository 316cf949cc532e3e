// Stand-in for the device manager library's IDevice (com.pelnelio.foundation): one device known to the
// DeviceManager, made of what its locators report. getAdapter asks the device's handlers first.
package com.pelnelio.foundation.device;

import org.eclipse.core.runtime.IAdaptable;

import com.pelnelio.foundation.device.identifier.DeviceIdentifier;
import com.pelnelio.foundation.device.locator.IDeviceLocatorInfo;

public interface IDevice extends IAdaptable {

	String label();

	/** The identifiers the device is known by, one per domain it was found in. */
	DeviceIdentifier[] ids();

	DeviceTokenMap properties();

	/** What each locator last reported about the device. */
	IDeviceLocatorInfo[] locatorInfos();
}
