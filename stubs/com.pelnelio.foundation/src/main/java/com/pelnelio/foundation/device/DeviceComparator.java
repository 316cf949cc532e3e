// Stand-in for the device manager library's DeviceComparator (com.pelnelio.foundation): orders devices by
// type, then label (ignoring case).
package com.pelnelio.foundation.device;

import java.util.Comparator;

import com.pelnelio.foundation.device.properties.CoreDeviceTokens;

public class DeviceComparator implements Comparator<IDevice> {

	@Override
	public int compare(IDevice d1, IDevice d2) {
		int c = typeOf(d1).compareTo(typeOf(d2));
		if (c != 0) {
			return c;
		}
		return String.valueOf(d1.label()).compareToIgnoreCase(String.valueOf(d2.label()));
	}

	private static String typeOf(IDevice d) {
		Object type = d.properties().get(CoreDeviceTokens.TYPE);
		return type instanceof CoreDeviceTokens.DeviceType ? ((CoreDeviceTokens.DeviceType) type).id() : ""; //$NON-NLS-1$
	}
}
