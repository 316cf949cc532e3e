// Stand-in for the device manager library's UsbDeviceTokens (com.pelnelio.foundation): properties of USB-
// attached devices.
package com.pelnelio.foundation.device.properties;

import com.pelnelio.foundation.device.CoreDeviceTokenMetadata;
import com.pelnelio.foundation.device.DeviceTokenUtils;
import com.pelnelio.foundation.device.IDeviceToken;
import com.pelnelio.foundation.device.IDeviceTokenMetadata;

public enum UsbDeviceTokens implements IDeviceToken {

	IS_USB(true),
	USB_VID(true),
	USB_PID(true),
	USB_MANUFACTURER(true),
	USB_PRODUCT_NAME(true),
	USB_SERIAL_NUMBER(true),
	USB_RELEASE_NUMBER(true),
	;

	private final String id;
	private final String label;
	private final IDeviceTokenMetadata metadata;

	private UsbDeviceTokens(boolean persistable) {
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
