// Stand-in for the device manager library's CoreDeviceTokenMetadata (com.pelnelio.foundation).
package com.pelnelio.foundation.device;

public enum CoreDeviceTokenMetadata implements IDeviceTokenMetadata {

	/** Saved with the device or the settings. */
	NORMAL(true),
	/** Kept in memory only. */
	TRANSIENT(false);

	private final boolean persistable;

	private CoreDeviceTokenMetadata(boolean persistable) {
		this.persistable = persistable;
	}

	@Override
	public boolean isPersistable() {
		return persistable;
	}
}
