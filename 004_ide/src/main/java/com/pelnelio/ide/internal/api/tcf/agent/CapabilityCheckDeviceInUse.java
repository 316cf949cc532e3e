/*
 * Describes a "deviceInUse" capability query for one device. getProperties supplies the ID of the
 * device's MCU as the only property, or an empty map when the device or its MCU is missing. accept
 * turns the boolean answer into a verdict, and instances are built with create() and the chained
 * setters.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.internal.api.tcf.core.IDevice;

import java.util.Collections;
import java.util.Map;

/** A capability check that determines whether a selected device must and/or can or must not be in use or not. */
public class CapabilityCheckDeviceInUse implements ICapabilityCheck {
	private IDevice device;
	private boolean acceptWhenInUse;
	private boolean mustMatch = true;

	public static CapabilityCheckDeviceInUse create() {
		return new CapabilityCheckDeviceInUse();
	}

	public CapabilityCheckDeviceInUse forDevice(IDevice device) {
		this.device = device;
		return this;
	}
	
	public CapabilityCheckDeviceInUse ifInUse(boolean acceptWhenInUse) {
		this.acceptWhenInUse = acceptWhenInUse;
		return this;
	}

	public CapabilityCheckDeviceInUse mustMatch(boolean mustMatch) {
		this.mustMatch = mustMatch;
		return this;
	}

	private CapabilityCheckDeviceInUse() {
	}

	public String getCapabilityId() {
		return "deviceInUse";
	}

	public Map<String, Object> getProperties() {
		if (device != null && device.getMCU() != null) {
			return Collections.singletonMap("ID", device.getMCU().getID());
		}
		return Collections.emptyMap();
	}

	/**
	 * Returns true when the reported in-use state equals the ifInUse value. On a mismatch it
	 * returns false while mustMatch is set, which is the default, and null otherwise.
	 */
	public Boolean accept(boolean result) {
		if (result == acceptWhenInUse) {
			return true;
		}
		if (mustMatch) {
			return false;
		}
		return null;
	}

}
