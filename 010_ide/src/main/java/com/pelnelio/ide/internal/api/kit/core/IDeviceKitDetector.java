package com.pelnelio.ide.internal.api.kit.core;

import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;

/* This class is used for detecting Kits from a device. */

public interface IDeviceKitDetector {

	/**
	 * Get kit id from given device selector
	 * 
	 * @param selector
	 * @return the kit id or null if kit cannot be detected
	 */
	public String getKitInfoFromDeviceSelector(IDeviceMemento selector);
}
