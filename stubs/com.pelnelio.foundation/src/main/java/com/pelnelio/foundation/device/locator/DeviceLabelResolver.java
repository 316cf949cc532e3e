// Stand-in for the device manager library's DeviceLabelResolver (com.pelnelio.foundation): builds a
// device's label from what a locator reported. USB: "<name> (ID:<serial>)"; TCP/IP: "<name> (<address>)".
// The name is the kit, else the MCU, else the adapter name.
package com.pelnelio.foundation.device.locator;

import java.util.Map;

import com.pelnelio.foundation.device.IDeviceToken;
import com.pelnelio.foundation.device.properties.AdapterDeviceTokens;
import com.pelnelio.foundation.device.properties.HardwareDeviceTokens;
import com.pelnelio.foundation.device.properties.TcpipDeviceTokens;
import com.pelnelio.foundation.device.properties.UsbDeviceTokens;

public final class DeviceLabelResolver {

	private DeviceLabelResolver() {
	}

	public static String createUsbDeviceLabel(Map<IDeviceToken, Object> properties, String unknownLabel) {
		String name = first(properties, HardwareDeviceTokens.KIT_LABEL, HardwareDeviceTokens.MCU_LABEL,
				AdapterDeviceTokens.ADAPTER_NAME, UsbDeviceTokens.USB_PRODUCT_NAME);
		if (name == null) {
			name = unknownLabel;
		}
		String serial = first(properties, AdapterDeviceTokens.ADAPTER_SERIAL_NUMBER, UsbDeviceTokens.USB_SERIAL_NUMBER);
		return serial != null ? name + " (ID:" + serial + ")" : name; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String createTcpDeviceLabel(Map<IDeviceToken, Object> properties) {
		String address = first(properties, TcpipDeviceTokens.IP_ADDRESS, TcpipDeviceTokens.HOST_NAME);
		String name = first(properties, HardwareDeviceTokens.KIT_LABEL, HardwareDeviceTokens.MCU_LABEL,
				AdapterDeviceTokens.ADAPTER_NAME);
		if (name == null) {
			return address;
		}
		return address != null && !address.equals(name) ? name + " (" + address + ")" : name; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String first(Map<IDeviceToken, Object> properties, IDeviceToken... tokens) {
		for (IDeviceToken t : tokens) {
			Object v = properties.get(t);
			if (v != null && !v.toString().isEmpty()) {
				return v.toString();
			}
		}
		return null;
	}
}
