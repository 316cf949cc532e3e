// Stand-in for the device manager library's CoreArchitectureTypes (com.pelnelio.foundation): the MCU
// architectures.
package com.pelnelio.foundation.device.properties.types;

import com.pelnelio.foundation.device.properties.HardwareDeviceTokens;

public enum CoreArchitectureTypes implements HardwareDeviceTokens.ArchitectureType {

	PELNELIO_8051("8051"),
	PELNELIO_EFM8("EFM8"),
	PELNELIO_Exx32("Exx32"),
	PELNELIO_EMxxx("EMxxx"),
	;

	private final String label;

	private CoreArchitectureTypes(String label) {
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
