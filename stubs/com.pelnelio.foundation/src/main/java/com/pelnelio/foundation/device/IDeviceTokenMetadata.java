// Stand-in for the device manager library's IDeviceTokenMetadata (com.pelnelio.foundation): how a token's
// value is treated.
package com.pelnelio.foundation.device;

public interface IDeviceTokenMetadata {

	/** Whether the value is written when devices or settings are saved. */
	boolean isPersistable();
}
