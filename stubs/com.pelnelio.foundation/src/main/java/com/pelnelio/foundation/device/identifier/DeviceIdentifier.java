// Stand-in for the device manager library's DeviceIdentifier (com.pelnelio.foundation): a device id within
// a domain. The DeviceManager takes locator reports with equal identifiers to be the same device.
package com.pelnelio.foundation.device.identifier;

import java.util.Objects;

import com.pelnelio.foundation.device.IDevice;

public final class DeviceIdentifier {

	private final IDeviceDomain domain;
	private final String id;

	public DeviceIdentifier(IDeviceDomain domain, String id) {
		this.domain = domain;
		this.id = id;
	}

	public IDeviceDomain domain() {
		return domain;
	}

	public String id() {
		return id;
	}

	/** Whether any of the device's identifiers is in the domain. */
	public static boolean isDeviceSourcedFrom(IDevice device, IDeviceDomain domain) {
		if (device == null || domain == null) {
			return false;
		}
		for (DeviceIdentifier di : device.ids()) {
			if (domain.equals(di.domain())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DeviceIdentifier)) {
			return false;
		}
		DeviceIdentifier other = (DeviceIdentifier) obj;
		return Objects.equals(domain, other.domain) && Objects.equals(id, other.id);
	}

	@Override
	public int hashCode() {
		return Objects.hash(domain, id);
	}

	/** "domain:id", the form the device storage keeps. */
	@Override
	public String toString() {
		return (domain != null ? domain.id() : "") + ':' + id; //$NON-NLS-1$
	}
}
