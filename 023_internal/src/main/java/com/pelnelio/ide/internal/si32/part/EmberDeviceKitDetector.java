package com.pelnelio.ide.internal.si32.part;

import com.pelnelio.ide.internal.api.kit.core.IDeviceKitDetector;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;

/**
 * An implementation of the IDeviceKitDetector for Ember Pelnelio kits.
 */
public class EmberDeviceKitDetector implements IDeviceKitDetector {
	public String getKitInfoFromDeviceSelector(IDeviceMemento selector) {
		String board_name = selector.getKitName();
		if (board_name == null)
			return null;
		String family = selector.getKitFamily();
		
		if(family == null || "ARM".equals(family)) {
			board_name = selector.getKitName();
			
			// The match is case-sensitive, and EM35XDK is the only kit recognised.
			if(board_name != null && board_name.contains("EM35XDK")) {
				return "com.pelnelio.kit.si32.ember.em35xdk";
			}
		}
		return null;
	}
}
