/*
 * Links a foundation device to its studio device and serial port. getAdapter resolves each through
 * the detection manager on first request and caches it. locatorUpdate and dispose clear both
 * caches, so the next request looks them up again. A null lookup result leaves the cache empty, so
 * the lookup is retried on every request.
 */
package com.pelnelio.ide.internal.tcf.agent.detection;

import com.pelnelio.foundation.device.handler.IDeviceHandler;
import com.pelnelio.foundation.device.locator.IDeviceLocatorInfo;
import com.pelnelio.ide.internal.api.core.AdapterUtils;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.core.ISerialPort;

public class TCFDeviceHandler implements IDeviceHandler {

	private IDevice studioDevice;
	private ISerialPort studioPort;
	private com.pelnelio.foundation.device.IDevice device;

	public TCFDeviceHandler(com.pelnelio.foundation.device.IDevice device) {
		this.device = device;
	}

	@Override
	public void dispose() {
		studioDevice = null;
		studioPort = null;
	}

    @Override
    public String toString() {
        return "TCFDeviceHandler [device=" + device.label() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    @SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		if (adapter == IDevice.class) {
			IDevice studioDevice;
			// The field is checked, filled and copied to a local inside the lock. A concurrent
			// locatorUpdate, also synchronized on this, therefore cannot clear it between the
			// check and the return.
			synchronized (this) { /*
								 * the DeviceLocator can report that a new handler is loaded in the middle of any
								 * external processing that is occurring.
								 */
				if (this.studioDevice == null)
					this.studioDevice = IDetectionManager.INSTANCE.findDevice(device());
				studioDevice = this.studioDevice;
			}
			return studioDevice;
		} else if (adapter == ISerialPort.class) {
			ISerialPort studioPort;
			synchronized (this) {
				if (this.studioPort == null)
					this.studioPort = IDetectionManager.INSTANCE.findSerialPort(device());
				studioPort = this.studioPort;
			}
			return studioPort;
		}
		// Any other adapter type goes to the shared adapter lookup.
		return AdapterUtils.getAdapter(this, adapter);
	}


    public com.pelnelio.foundation.device.IDevice device() {
		return this.device;
	}

	@Override
	public synchronized void locatorUpdate(IDeviceLocatorInfo info) {
		// since information about the device has changed, any cached objects have to be invalidated.
		studioDevice = null;
		studioPort = null;
	}

}
