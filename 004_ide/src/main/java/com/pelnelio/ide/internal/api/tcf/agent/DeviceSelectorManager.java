/*
 * Holds the current device selection as a single memento in the INSTANCE singleton. It notifies
 * registered listeners when the selection is set from a device, and resolves the memento to a part
 * descriptor and part.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.part.core.PartUtils;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;

public final class DeviceSelectorManager {
    public static DeviceSelectorManager INSTANCE = new DeviceSelectorManager();

    private ListenerList<IDeviceSelectorListener> listeners = new ListenerList<IDeviceSelectorListener>();

    private IDeviceMemento selectedDevice = null;

    private DeviceSelectorManager() {

    }

    public IDeviceMemento getSelectedDevice() {
        return selectedDevice;
    }

    /**
     * Stores the device's memento, or null, then fires deviceSelected with the IDevice argument
     * itself, because the parameter shadows the field inside the anonymous class.
     */
    public void setSelectedDevice(final IDevice selectedDevice) {
		if (selectedDevice != null) {
		    this.selectedDevice = selectedDevice.getMemento();
		}
		else {
		    this.selectedDevice = null;
		}

		listeners.fire(new ListenerList.IFire<IDeviceSelectorListener>() {
		    public void fire(IDeviceSelectorListener listener) {
		        listener.deviceSelected(selectedDevice);
		    }

		});
    }
    
    /**
     * Replaces the memento without notifying listeners.
     */
    public void setSelectedDevice(IDeviceMemento selectedDevice) {
        this.selectedDevice = selectedDevice;
    }
    
    public void addDeviceSelectorListener(IDeviceSelectorListener listener) {
        listeners.add(listener);
    }

    public void removeDeviceSelectorListener(IDeviceSelectorListener listener) {
        listeners.remove(listener);
    }

	/**
	 * Returns null when no part descriptor can be derived; otherwise looks the part up by the
	 * descriptor's ID.
	 */
	public IPart getSelectedPart() {
		IPartDescriptor desc = getSelectedPartDescriptor();
		if (desc == null) {
			return null;
		}
		return Part.manager().find(desc.getId());
	}

	public IPartDescriptor getSelectedPartDescriptor() {
		final IDeviceMemento info = getSelectedDevice();
		return PartUtils.getPartFromDeviceSelector(info);
	}
}
