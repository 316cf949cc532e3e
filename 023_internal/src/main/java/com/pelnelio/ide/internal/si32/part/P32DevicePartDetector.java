package com.pelnelio.ide.internal.si32.part;

import com.pelnelio.ide.internal.api.part.core.IDevicePartDetector;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;

/**
 * An instance of the detector that works with P32
 */
public class P32DevicePartDetector implements IDevicePartDetector {

	public String getPartIdFromDeviceSelector(IDeviceMemento selector) {
		String deviceName = selector.getMCUName();
		if (deviceName == null)
			return null;

		String family = selector.getMCUFamily();
		if (family == null || "ARM".equals(family)) { //$NON-NLS-1$
			deviceName = deviceName.toLowerCase();
			if (deviceName.startsWith("sim")) {
				// A name without a hyphen is used as is.
				int lastHyphenIdx = deviceName.lastIndexOf('-');
				if (lastHyphenIdx >= 0) {
					// Strip suffix after the last hyphen
					deviceName = deviceName.substring(0, lastHyphenIdx);
				}
				
				// Strip last 2 characters of part number to create family name
				String family_name = deviceName.substring(0, deviceName.length() - 2) + "xx";
				StringBuilder partId = new StringBuilder("com.pelnelio.mcu.si32.p32");
				partId.append(".");
				partId.append(family_name);
				partId.append(".");
				partId.append(deviceName);
				
				return partId.toString();
			} else if (deviceName.equals("unknown precision32 arm part")) {
				// Return a default part.
				return "com.pelnelio.mcu.si32.p32.sim3u1xx.sim3u167";
			}
		}
		
		return null;
	}
}
