// Stand-in for the device manager library's IDeviceDomain (com.pelnelio.foundation): a namespace of device
// ids, such as the adapters or the serial ports one agent reports. Domains are declared in the
// extension point com.pelnelio.foundation.deviceSupport.
package com.pelnelio.foundation.device.identifier;

public interface IDeviceDomain {

	String id();

	String label();
}
