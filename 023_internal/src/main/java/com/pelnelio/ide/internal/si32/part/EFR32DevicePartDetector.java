package com.pelnelio.ide.internal.si32.part;

import com.pelnelio.ide.internal.api.part.core.IDevicePartDetector;
import com.pelnelio.ide.internal.api.si32.part.Si32Part;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;

/**
 * An instance of the detector that works with EFR32
 */
public class EFR32DevicePartDetector implements IDevicePartDetector {

	public String getPartIdFromDeviceSelector(IDeviceMemento selector) {
		String deviceName = selector.getMCUName();
		if (deviceName == null)
			return null;

		String family = selector.getMCUFamily();
		if (family == null || "ARM".equals(family)) { //$NON-NLS-1$
			deviceName = deviceName.toLowerCase();
			// Names are lowercased first, so the prefix test and the id ignore case.
			if (Si32Part.isEFR32PartName(deviceName)) {
				// The family id is the first 9 characters of the device name.
				// For "efr32mg12p433f1024gl125" the id is
				// com.pelnelio.mcu.si32.efr32.efr32mg12.efr32mg12p433f1024gl125.
				return "com.pelnelio.mcu.si32.efr32." + deviceName.substring(0, 9) + "."
						+ deviceName; //$NON-NLS-1$
			}
		}
		
		return null;
	}
}
