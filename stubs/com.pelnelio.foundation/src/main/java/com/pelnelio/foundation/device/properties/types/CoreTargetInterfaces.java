// Stand-in for the device manager library's CoreTargetInterfaces (com.pelnelio.foundation): the debug
// interfaces.
package com.pelnelio.foundation.device.properties.types;

import com.pelnelio.foundation.device.properties.HardwareDeviceTokens;

public enum CoreTargetInterfaces implements HardwareDeviceTokens.TargetInterface {

	C2("C2"),
	JTAG("JTAG"),
	SWD("SWD"),
	;

	private final String label;

	private CoreTargetInterfaces(String label) {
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
