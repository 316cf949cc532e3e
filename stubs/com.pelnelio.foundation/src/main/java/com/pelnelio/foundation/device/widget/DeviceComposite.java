// Stand-in for the device manager library's DeviceComposite (com.pelnelio.foundation): the device table with
// the default viewer configuration (all device types, DeviceLabelProvider, DeviceViewerComparator).
package com.pelnelio.foundation.device.widget;

import org.eclipse.swt.widgets.Composite;

import com.pelnelio.foundation.device.ui.DeviceViewerConfiguration;

public class DeviceComposite extends BaseDeviceComposite {

	public DeviceComposite(Composite parent, int style, DeviceCompositeConfiguration configuration) {
		super(parent, style, configuration);
	}

	@Override
	protected DeviceViewerConfiguration createConfiguration() {
		return new DeviceViewerConfiguration();
	}
}
