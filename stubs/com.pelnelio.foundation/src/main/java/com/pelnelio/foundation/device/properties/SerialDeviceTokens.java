// Stand-in for the device manager library's SerialDeviceTokens (com.pelnelio.foundation): properties of
// serial ports.
package com.pelnelio.foundation.device.properties;

import com.pelnelio.foundation.device.CoreDeviceTokenMetadata;
import com.pelnelio.foundation.device.DeviceTokenUtils;
import com.pelnelio.foundation.device.IDeviceToken;
import com.pelnelio.foundation.device.IDeviceTokenMetadata;

public enum SerialDeviceTokens implements IDeviceToken {

	PORT_NAME(true),
	PORT_PATH(true),
	PORT_SERIAL_NUMBER(true),
	PORT_DEVICES(true),
	;

	private final String id;
	private final String label;
	private final IDeviceTokenMetadata metadata;

	private SerialDeviceTokens(boolean persistable) {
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
