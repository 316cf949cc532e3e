/*
 * Recognizes the EM35x development kit by its kit name when the kit family is ARM or unset, and
 * returns null otherwise.
 */
package com.pelnelio.ide.internal.si32.part;

import com.pelnelio.ide.internal.api.kit.core.IDeviceKitDetector;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;

/**
 * An implementation of the IDeviceKitDetector for Ember Pelnelio kits.
 */
public class EmberDeviceKitDetector implements IDeviceKitDetector {
	public String getKitInfoFromDeviceSelector(IDeviceMemento selector) {
		String kitName = selector.getKitName();
		if (kitName == null)
			return null;
		String family = selector.getKitFamily();
		
		if(family == null || "ARM".equals(family)) {
			kitName = selector.getKitName();
			
			// Matches "EM35XDK" anywhere in the kit name, case-sensitively.
			if(kitName != null && kitName.contains("EM35XDK")) {
				return "com.pelnelio.kit.si32.ember.em35xdk";
			}
		}
		return null;
	}
}
