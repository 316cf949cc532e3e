// Stand-in for the device manager library's IDeviceToken (com.pelnelio.foundation): the key of one device
// property or locator setting.
package com.pelnelio.foundation.device;

public interface IDeviceToken {

	/** Unique id, e.g. "CoreDeviceTokens.LABEL"; the key under which the value is stored. */
	String id();

	String label();

	IDeviceTokenMetadata metadata();

	/** Value assumed when the token is not set; tokens without one answer null. */
	default Object defaultValue() {
		return null;
	}
}
