// Stand-in for the device manager library's AdapterDeviceTokens (com.pelnelio.foundation): properties of
// debug adapters.
package com.pelnelio.foundation.device.properties;

import com.pelnelio.foundation.device.CoreDeviceTokenMetadata;
import com.pelnelio.foundation.device.DeviceTokenUtils;
import com.pelnelio.foundation.device.IDeviceToken;
import com.pelnelio.foundation.device.IDeviceTokenMetadata;

public enum AdapterDeviceTokens implements IDeviceToken {

	ADAPTER_NAME(true),
	ADAPTER_NICKNAME(true),
	ADAPTER_TYPE(true),
	ADAPTER_SERIAL_NUMBER(true),
	;

	/** Kind of debug adapter (value of ADAPTER_TYPE). */
	public interface AdapterType {
		String id();

		String label();
	}

	private final String id;
	private final String label;
	private final IDeviceTokenMetadata metadata;

	private AdapterDeviceTokens(boolean persistable) {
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
