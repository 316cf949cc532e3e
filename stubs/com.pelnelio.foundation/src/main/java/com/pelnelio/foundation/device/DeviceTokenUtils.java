// Stand-in for the device manager library's DeviceTokenUtils (com.pelnelio.foundation).
package com.pelnelio.foundation.device;

public final class DeviceTokenUtils {

	private DeviceTokenUtils() {
	}

	/** Label from a constant name: "REFRESH_INTERVAL_USB" gives "Refresh Interval Usb". */
	public static String label(String name) {
		StringBuilder sb = new StringBuilder();
		for (String word : name.split("_")) { //$NON-NLS-1$
			if (word.isEmpty()) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1).toLowerCase());
		}
		return sb.toString();
	}
}
