package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.foundation.device.properties.HardwareDeviceTokens;
import com.pelnelio.foundation.device.properties.types.CoreArchitectureTypes;
import com.pelnelio.foundation.device.properties.types.CoreTargetInterfaces;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;

/**
 * Utilities for converting between device objects: the Studio specific devices and the core devices.
 */
public final class DeviceUtils {
	
	/**
	 * Converts a core device object to the Pelnelio Studio specific version of the device object
	 */
	public static IDevice toStudio(com.pelnelio.foundation.device.IDevice fdevice) {
		// A null core device yields null rather than an exception, so callers can pass an unset
		// device straight through.
		if (fdevice == null) {
			return null;
		}
		// Yields null when the core device has no Studio adapter, so callers must check the
		// result.
		return fdevice.getAdapter(IDevice.class);
	}
	
	/**
	 * Converts a target interface string into a TargetInterface object
	 */
	public static HardwareDeviceTokens.TargetInterface convertTargetInterface(String targetInterface) {
		// Matching is exact and case-sensitive. Any other string, null included, yields null.
		// These three strings must stay in step with the reverse method below.
		if ("c2".equals(targetInterface)) {
			return CoreTargetInterfaces.C2;
		}
		if ("jtag".equals(targetInterface)) {
			return CoreTargetInterfaces.JTAG;
		}
		if ("swd".equals(targetInterface)) {
			return CoreTargetInterfaces.SWD;
		}
		return null;
	}

	/**
	 * Converts a TargetInterface into a target interface string
	 */
	public static String convertTargetInterface(HardwareDeviceTokens.TargetInterface targetInterface) {
		if (CoreTargetInterfaces.C2 == targetInterface) {
			return "c2";
		}
		if (CoreTargetInterfaces.JTAG == targetInterface) {
			return "jtag";
		}
		if (CoreTargetInterfaces.SWD == targetInterface) {
			return "swd";
		}
		return null;
	}
	
	/**
	 * Converts an architecture family string into an architecture type object, using the MCU name
	 */
	public static HardwareDeviceTokens.ArchitectureType convertArchitecture(String family, String mcuName) {
		// mcuName must not be null. Upper-casing makes the prefix tests ignore case, so "efm8bb1"
		// is treated as EFM8.
		mcuName = mcuName.toUpperCase();
		if ("8051".equals(family)) {
			if (mcuName.matches("EFM.*")) {
				return CoreArchitectureTypes.PELNELIO_EFM8;
			}
			return CoreArchitectureTypes.PELNELIO_8051;
		} else if ("ARM".equals(family)) {
			// matches() must match the whole name, so ".*" lets any suffix follow the prefix.
			if (mcuName.matches("(EFM|EZR|EFR).*")) {
				return CoreArchitectureTypes.PELNELIO_Exx32;
			} else if (mcuName.startsWith("EM")) {
				return CoreArchitectureTypes.PELNELIO_EMxxx;
			}
		}
		return null;
	}
	
	/**
	 * Converts an architecture type object into an architecture family string
	 */
	public static String convertArchitecture(HardwareDeviceTokens.ArchitectureType architecture) {
		// Both 8051 kinds map to "8051" and both ARM kinds to "ARM". Going back from the string
		// needs the MCU name to recover the exact type.
		if (CoreArchitectureTypes.PELNELIO_8051 == architecture || CoreArchitectureTypes.PELNELIO_EFM8 == architecture) {
			return "8051";
		} else if (CoreArchitectureTypes.PELNELIO_EMxxx == architecture || CoreArchitectureTypes.PELNELIO_Exx32 == architecture) {
			return "ARM";
		}
		return null;
	}

}
