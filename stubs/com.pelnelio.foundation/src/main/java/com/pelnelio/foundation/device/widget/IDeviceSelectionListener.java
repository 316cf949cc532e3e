// Stand-in for the device manager library's IDeviceSelectionListener (com.pelnelio.foundation).
package com.pelnelio.foundation.device.widget;

import com.pelnelio.foundation.device.IDevice;

public interface IDeviceSelectionListener {

	/** The selected (for check-box tables: checked) devices changed. */
	void selectionChanged(IDevice[] devices);

	void doubleClicked(IDevice device);
}
