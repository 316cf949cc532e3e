/*
 * Claims devices whose identifier comes from either the adapter or the port domain of
 * TCFToDeviceConverter, and gives each one its own TCFDeviceHandler.
 */
package com.pelnelio.ide.internal.tcf.agent.detection;

import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.foundation.device.handler.IDeviceHandler;
import com.pelnelio.foundation.device.handler.IDeviceHandlerFactory;
import com.pelnelio.foundation.device.identifier.DeviceIdentifier;

public class TCFDeviceHandlerFactory implements IDeviceHandlerFactory {

	@Override
    public boolean handlesDevice(IDevice device) {
		// Either domain is enough; a device from any other source is declined.
		if (!DeviceIdentifier.isDeviceSourcedFrom(device, TCFToDeviceConverter.adapterDeviceDomain)
				&& !DeviceIdentifier.isDeviceSourcedFrom(device, TCFToDeviceConverter.portDeviceDomain))
			return false;
		return true;
	}

	@Override
    public IDeviceHandler createDeviceHandler(IDevice device) {
		return new TCFDeviceHandler(device);
	}
}
