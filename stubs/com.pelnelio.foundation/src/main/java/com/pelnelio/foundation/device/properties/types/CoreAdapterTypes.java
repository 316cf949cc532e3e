// Stand-in for the device manager library's CoreAdapterTypes (com.pelnelio.foundation): the kinds of debug
// adapter.
package com.pelnelio.foundation.device.properties.types;

import com.pelnelio.foundation.device.properties.AdapterDeviceTokens;

public enum CoreAdapterTypes implements AdapterDeviceTokens.AdapterType {

	PELNELIO_EC3("EC3"),
	PELNELIO_UDA("UDA"),
	PELNELIO_TOOLSTICK("ToolStick"),
	SEGGER_JLINK("J-Link"),
	;

	private final String label;

	private CoreAdapterTypes(String label) {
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
