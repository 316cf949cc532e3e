/*
 * Maps an Ember MCU name, lowercased, to a part id under em35x, em34x or em35xp2p, tried in that
 * order. A name starting with "em" that fits none of them, a non-ARM family or a null name gives
 * null.
 */
package com.pelnelio.ide.internal.si32.part;

import com.pelnelio.ide.internal.api.part.core.IDevicePartDetector;
import com.pelnelio.ide.internal.api.si32.part.Si32Part;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;

/**
 * An instance of the detector that works only with Ember Pelnelio devices
 */
public class EmberDevicePartDetector implements IDevicePartDetector {

	public String getPartIdFromDeviceSelector(IDeviceMemento selector) {
		String deviceName = selector.getMCUName();
		if (deviceName == null)
			return null;

		String family = selector.getMCUFamily();
		if (family == null || "ARM".equals(family)) { //$NON-NLS-1$
			deviceName = deviceName.toLowerCase();
			if (Si32Part.isEmberPartName(deviceName)) {
				// The em35x test excludes Pro2+ names, so an "em35" name containing "pro2+" falls
				// through to the em35xp2p branch.
				if (emberDeviceIsEm35x(deviceName)) {
					return "com.pelnelio.mcu.si32.ember.em35x." + deviceName;
				}
				else if (emberDeviceIsEm34x(deviceName)) {
					return "com.pelnelio.mcu.si32.ember.em34x." + deviceName;
				}
				else if (emberDeviceIsEm35xPro2Plus(deviceName)) {
					return "com.pelnelio.mcu.si32.ember.em35xp2p." + pro2PlusDeviceName(deviceName);
				}
			}
		}
		
		return null;
	}
	
	private Boolean emberDeviceIsEm35x(String deviceName) {
		if(deviceName.startsWith("em35") && !emberDeviceIsEm35xPro2Plus(deviceName)) {
			return true; 
		}
		else
			return false;
	}
	
	private Boolean emberDeviceIsEm34x(String deviceName) {
		if(deviceName.startsWith("em34")) {
			return true; 
		}
		else
			return false;
	}
	
	private Boolean emberDeviceIsEm35xPro2Plus(String deviceName) {
		// "em317" counts as Pro2+ only on an exact match; the caller has already lowercased the
		// name, so "pro2+" is matched in lower case.
		if(deviceName.equals("em317") || deviceName.toLowerCase().contains("pro2+")) {
			return true;
		}
		else
			return false;
	}
	
	private String pro2PlusDeviceName(String deviceName) {
		String pro2PlusName = "";
		if (deviceName.toLowerCase().contains("pro2+")) {
			// Keeps the text before the first space and appends "p2p": "em357 pro2+" becomes
			// "em357p2p". Names without "pro2+", such as "em317", are returned unchanged.
			pro2PlusName = deviceName.split(" ")[0] + "p2p";
		}
		else
			pro2PlusName = deviceName;
		return pro2PlusName;
	}
}
