// Stand-in for the device manager library's DeviceViewerConfiguration (com.pelnelio.foundation): what a
// device viewer shows (device types, label provider, order, locator status line).
package com.pelnelio.foundation.device.ui;

import java.util.Arrays;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ViewerComparator;

import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.foundation.device.properties.CoreDeviceTokens;

public class DeviceViewerConfiguration {

	private CoreDeviceTokens.DeviceType[] deviceTypes;
	private ILabelProvider labelProvider = new DeviceLabelProvider();
	private ViewerComparator comparator = new DeviceViewerComparator();
	private boolean showLocatorStatus;

	/** Shows only devices of these types (all when never called). */
	public DeviceViewerConfiguration withDeviceTypes(CoreDeviceTokens.DeviceType[] types) {
		this.deviceTypes = types;
		return this;
	}

	public DeviceViewerConfiguration withLabelProvider(ILabelProvider provider) {
		this.labelProvider = provider;
		return this;
	}

	public DeviceViewerConfiguration withComparator(ViewerComparator viewerComparator) {
		this.comparator = viewerComparator;
		return this;
	}

	/** Adds a line telling whether the locators are scanning. */
	public DeviceViewerConfiguration showLocatorStatus() {
		this.showLocatorStatus = true;
		return this;
	}

	public ILabelProvider labelProvider() {
		return labelProvider;
	}

	public ViewerComparator comparator() {
		return comparator;
	}

	public boolean isShowLocatorStatus() {
		return showLocatorStatus;
	}

	public boolean accepts(IDevice device) {
		return deviceTypes == null || Arrays.asList(deviceTypes).contains(device.properties().get(CoreDeviceTokens.TYPE));
	}
}
