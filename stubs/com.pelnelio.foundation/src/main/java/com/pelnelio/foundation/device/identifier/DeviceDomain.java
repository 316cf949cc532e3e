// Part of the device manager library stand-in (com.pelnelio.foundation): a domain declared in the extension
// point com.pelnelio.foundation.deviceSupport; equal when the ids are.
package com.pelnelio.foundation.device.identifier;

public final class DeviceDomain implements IDeviceDomain {

	private final String id;
	private final String label;

	public DeviceDomain(String id, String label) {
		this.id = id;
		this.label = label != null ? label : id;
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
	public boolean equals(Object obj) {
		return obj instanceof IDeviceDomain && id.equals(((IDeviceDomain) obj).id());
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
