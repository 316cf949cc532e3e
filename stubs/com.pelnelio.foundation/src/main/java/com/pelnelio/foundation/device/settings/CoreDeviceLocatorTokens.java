// Stand-in for the device manager library's CoreDeviceLocatorTokens (com.pelnelio.foundation): the settings
// every locator keeps in its settings() map. ENABLED is what ManagedLocator.isEnabled() reads.
package com.pelnelio.foundation.device.settings;

import com.pelnelio.foundation.device.CoreDeviceTokenMetadata;
import com.pelnelio.foundation.device.DeviceTokenUtils;
import com.pelnelio.foundation.device.IDeviceToken;
import com.pelnelio.foundation.device.IDeviceTokenMetadata;

public enum CoreDeviceLocatorTokens implements IDeviceToken {

	ENABLED(true),
	ENABLE_BACKGROUND_SCANNING(false),
	;

	private final String id;
	private final String label;
	private final Object defaultValue;

	private CoreDeviceLocatorTokens(Object defaultValue) {
		this.defaultValue = defaultValue;
		id = getClass().getSimpleName() + '.' + name();
		label = DeviceTokenUtils.label(name());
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
		return CoreDeviceTokenMetadata.NORMAL;
	}

	@Override
	public Object defaultValue() {
		return defaultValue;
	}
}
