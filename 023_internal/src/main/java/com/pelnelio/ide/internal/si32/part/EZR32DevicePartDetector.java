/*
 * Builds an EZR32 part id from the lowercased MCU name, taking the family segment up to the first
 * digit after the "ezr32" prefix; other names give null.
 */
package com.pelnelio.ide.internal.si32.part;

import com.pelnelio.ide.internal.api.part.core.IDevicePartDetector;
import com.pelnelio.ide.internal.api.si32.part.Si32Part;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;

/**
 * An instance of the detector that works with EZR32
 */
public class EZR32DevicePartDetector implements IDevicePartDetector {

	public String getPartIdFromDeviceSelector(IDeviceMemento selector) {
		String deviceName = selector.getMCUName();
		if (deviceName == null)
			return null;

		String family = selector.getMCUFamily();
		if (family == null || "ARM".equals(family)) { //$NON-NLS-1$
			deviceName = deviceName.toLowerCase();
			if (Si32Part.isEZR32PartName(deviceName)) {
				// For "ezr32wg330f256r60" the first digit is at index 7, so the family is
				// "ezr32wg"; a name with no later digit throws.
				int index = 5;
				while(!Character.isDigit(deviceName.charAt(index))) {
					index++;
				}

				return "com.pelnelio.mcu.si32.ezr32." + deviceName.substring(0, index) + "."
					+ deviceName; //$NON-NLS-1$
			}
		}
		
		return null;
	}

}
