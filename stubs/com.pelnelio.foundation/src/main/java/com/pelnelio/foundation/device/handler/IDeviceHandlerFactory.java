// Stand-in for the device manager library's IDeviceHandlerFactory (com.pelnelio.foundation): declared as
// handlerFactory in the extension point com.pelnelio.foundation.deviceSupport; asked for every device.
package com.pelnelio.foundation.device.handler;

import com.pelnelio.foundation.device.IDevice;

public interface IDeviceHandlerFactory {

	boolean handlesDevice(IDevice device);

	IDeviceHandler createDeviceHandler(IDevice device);
}
