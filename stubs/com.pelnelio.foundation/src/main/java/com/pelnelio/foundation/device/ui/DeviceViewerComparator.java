// Stand-in for the device manager library's DeviceViewerComparator (com.pelnelio.foundation): sorts devices
// in a viewer as DeviceComparator does.
package com.pelnelio.foundation.device.ui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

import com.pelnelio.foundation.device.DeviceComparator;
import com.pelnelio.foundation.device.IDevice;

public class DeviceViewerComparator extends ViewerComparator {

	private final DeviceComparator comparator = new DeviceComparator();

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		if (e1 instanceof IDevice && e2 instanceof IDevice) {
			return comparator.compare((IDevice) e1, (IDevice) e2);
		}
		return super.compare(viewer, e1, e2);
	}
}
