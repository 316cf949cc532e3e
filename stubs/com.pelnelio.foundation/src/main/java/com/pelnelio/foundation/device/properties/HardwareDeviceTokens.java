// Stand-in for the device manager library's HardwareDeviceTokens (com.pelnelio.foundation): the kit and MCU
// found behind a device. While a device is protected from locator updates, locators do not change these.
package com.pelnelio.foundation.device.properties;

import com.pelnelio.foundation.device.CoreDeviceTokenMetadata;
import com.pelnelio.foundation.device.DeviceTokenUtils;
import com.pelnelio.foundation.device.IDeviceToken;
import com.pelnelio.foundation.device.IDeviceTokenMetadata;

public enum HardwareDeviceTokens implements IDeviceToken {

	KIT_ID(true),
	KIT_LABEL(true),
	KIT_ARCHITECTURE(true),
	MCU_ID(true),
	MCU_LABEL(true),
	MCU_ARCHITECTURE(true),
	TARGET_INTERFACE(true),
	;

	/** Architecture of a kit or MCU. */
	public interface ArchitectureType {
		String id();

		String label();
	}

	/** Debug interface between adapter and MCU. */
	public interface TargetInterface {
		String id();

		String label();
	}

	private final String id;
	private final String label;
	private final IDeviceTokenMetadata metadata;

	private HardwareDeviceTokens(boolean persistable) {
		id = getClass().getSimpleName() + '.' + name();
		label = DeviceTokenUtils.label(name());
		metadata = persistable ? CoreDeviceTokenMetadata.NORMAL : CoreDeviceTokenMetadata.TRANSIENT;
	}

	@Override
	public String id() {
		return id;
	}

	@Override
	public String label() {
		return label;
	}

	@Override
	public IDeviceTokenMetadata metadata() {
		return metadata;
	}
}
