package com.pelnelio.ide.internal.tcf.agent.detection;

import java.util.HashMap;
import java.util.Map;

import com.pelnelio.foundation.device.IDeviceToken;
import com.pelnelio.foundation.device.identifier.DeviceIdentifier;
import com.pelnelio.foundation.device.locator.IDeviceLocator;
import com.pelnelio.foundation.device.locator.IDeviceLocatorInfo;

/**
 * What a TCF locator reports about one device or serial port: its identifier and the properties
 * filled by TCFToDeviceConverter. Two infos with the same identifier are the same device, so an
 * info rebuilt on the next poll replaces the previous one.
 */
public class TCFDeviceLocatorInfo implements IDeviceLocatorInfo {

	private final BaseTCFDeviceLocator locator;
	private final DeviceIdentifier id;
	private final Map<IDeviceToken, Object> properties = new HashMap<IDeviceToken, Object>();

	public TCFDeviceLocatorInfo(BaseTCFDeviceLocator locator, DeviceIdentifier id) {
		this.locator = locator;
		this.id = id;
	}

	@Override
	public DeviceIdentifier id() {
		return id;
	}

	@Override
	public IDeviceLocator locator() {
		return locator;
	}

	@Override
	public Map<IDeviceToken, Object> properties() {
		return properties;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof TCFDeviceLocatorInfo && id.equals(((TCFDeviceLocatorInfo) obj).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return "TCFDeviceLocatorInfo [id=" + id + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
