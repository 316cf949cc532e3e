/*
 * Builds an EFM32 part id from the connected MCU name when the MCU family is ARM or unset; any
 * other name or family gives null.
 */
package com.pelnelio.ide.internal.si32.part;

import com.pelnelio.ide.internal.api.part.core.IDevicePartDetector;
import com.pelnelio.ide.internal.api.si32.part.Si32Part;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;

/**
 * An instance of the detector that works with EFM32
 */
public class EFM32DevicePartDetector implements IDevicePartDetector {

	public String getPartIdFromDeviceSelector(IDeviceMemento selector) {
		String deviceName = selector.getMCUName();
		if (deviceName == null)
			return null;

		String family = selector.getMCUFamily();
		if (family == null || "ARM".equals(family)) { //$NON-NLS-1$
			deviceName = deviceName.toLowerCase();
			if (Si32Part.isEFM32PartName(deviceName)) {
				// Scans past the "efm32" prefix to the first digit, and the family segment is
				// everything before it: "efm32gg990f1024" gives "efm32gg". A name with no digit
				// after the prefix throws StringIndexOutOfBoundsException.
				int index = 5;
				while(!Character.isDigit(deviceName.charAt(index))) {
					index++;
				}

				// Names containing 1b, 1p or 1v anywhere keep two more characters: for
				// "efm32pg1b200f256gm48" the index moves from 7 to 9, giving family "efm32pg1b".
				if(deviceName.contains("1b") || deviceName.contains("1p") || deviceName.contains("1v")) {
					index+=2;
				}
				
				// Ids take the form com.pelnelio.mcu.si32.efm32.<family>.<lowercased name>.
				return "com.pelnelio.mcu.si32.efm32." + deviceName.substring(0, index) + "."
					+ deviceName; //$NON-NLS-1$
			}
		}
		
		return null;
	}
}
