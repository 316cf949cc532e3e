// Stand-in for the device manager library's CoreDeviceTokens (com.pelnelio.foundation): the general device
// properties. SYNTHETIC_SOURCE, set on a locator info, names the device the info is reported for.
package com.pelnelio.foundation.device.properties;

import com.pelnelio.foundation.device.CoreDeviceTokenMetadata;
import com.pelnelio.foundation.device.DeviceTokenUtils;
import com.pelnelio.foundation.device.IDeviceToken;
import com.pelnelio.foundation.device.IDeviceTokenMetadata;

public enum CoreDeviceTokens implements IDeviceToken {

	LABEL(true),
	TYPE(true),
	IS_LOCAL(true),
	IN_USE(false),
	HARDWARE_LOCKED(false),
	LOCK_MESSAGE(false),
	PROTECT_FROM_LOCATOR_UPDATES(true),
	SYNTHETIC_SOURCE(false),
	;

	/** Kind of device (value of TYPE). */
	public interface DeviceType {
		String id();

		String label();
	}

	private final String id;
	private final String label;
	private final IDeviceTokenMetadata metadata;

	private CoreDeviceTokens(boolean persistable) {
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
