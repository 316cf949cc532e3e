// Stand-in for the device manager library's IDeviceTokenMapValidator (com.pelnelio.foundation).
package com.pelnelio.foundation.device;

public interface IDeviceTokenMapValidator {

	/** Returns the value to store in place of the given one; may throw to refuse it. */
	Object replaceValue(IDeviceToken key, Object value) throws IllegalArgumentException;
}
