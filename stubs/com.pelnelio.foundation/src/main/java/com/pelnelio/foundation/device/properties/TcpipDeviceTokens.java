// Stand-in for the device manager library's TcpipDeviceTokens (com.pelnelio.foundation): properties of
// network-attached devices.
package com.pelnelio.foundation.device.properties;

import com.pelnelio.foundation.device.CoreDeviceTokenMetadata;
import com.pelnelio.foundation.device.DeviceTokenUtils;
import com.pelnelio.foundation.device.IDeviceToken;
import com.pelnelio.foundation.device.IDeviceTokenMetadata;

public enum TcpipDeviceTokens implements IDeviceToken {

	IS_TCP_IP(true),
	HOST_NAME(true),
	IP_ADDRESS(true),
	;

	private final String id;
	private final String label;
	private final IDeviceTokenMetadata metadata;

	private TcpipDeviceTokens(boolean persistable) {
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
