// Stand-in for the device manager library's IDeviceTokenMapListener (com.pelnelio.foundation).
package com.pelnelio.foundation.device;

public interface IDeviceTokenMapListener {

	/** Called after a value changed; a null value means the token is no longer set. */
	void valueChanged(DeviceTokenMap map, IDeviceToken property, Object oldValue, Object newValue);
}
