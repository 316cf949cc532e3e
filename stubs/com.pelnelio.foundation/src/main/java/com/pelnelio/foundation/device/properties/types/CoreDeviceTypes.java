// Stand-in for the device manager library's CoreDeviceTypes (com.pelnelio.foundation): the kinds of device.
package com.pelnelio.foundation.device.properties.types;

import com.pelnelio.foundation.device.properties.CoreDeviceTokens;

public enum CoreDeviceTypes implements CoreDeviceTokens.DeviceType {

	DEBUG_ADAPTER("Debug Adapter"),
	SERIAL_PORT("Serial Port"),
	;

	private final String label;

	private CoreDeviceTypes(String label) {
		this.label = label;
	}

	@Override
	public String id() {
		return name();
	}

	@Override
	public String label() {
		return label;
	}

	@Override
	public String toString() {
		return label;
	}
}
