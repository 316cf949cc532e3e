// Stand-in for the device manager library's IDeviceLocatorInfo (com.pelnelio.foundation): what one locator
// reports about one device. The DeviceManager copies properties() into the device's properties.
package com.pelnelio.foundation.device.locator;

import java.util.Map;

import com.pelnelio.foundation.device.IDeviceToken;
import com.pelnelio.foundation.device.identifier.DeviceIdentifier;

public interface IDeviceLocatorInfo {

	DeviceIdentifier id();

	IDeviceLocator locator();

	Map<IDeviceToken, Object> properties();
}
