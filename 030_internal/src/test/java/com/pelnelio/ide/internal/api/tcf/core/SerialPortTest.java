/*
 * Checks that two SerialPort objects built from the same device report equal properties.
 */
package com.pelnelio.ide.internal.api.tcf.core;

import static org.junit.Assert.assertTrue;

import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.foundation.device.identifier.DeviceIdentifier;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class SerialPortTest {

	@Test
	public void twoSerialPortsOfOneDeviceHaveEqualProperties() {
		// The device is a dynamic proxy: ids returns one identifier built from null and "COM3",
		// and every other method returns null.
		IDevice device = (IDevice) Proxy.newProxyInstance(IDevice.class.getClassLoader(), new Class<?>[] { IDevice.class },
				(proxy, method, args) -> "ids".equals(method.getName()) ? new DeviceIdentifier[] { new DeviceIdentifier(null, "COM3") } : null);
		assertTrue(new SerialPort(device, null, null, null).equalProperties(new SerialPort(device, null, null, null)));
	}
}
