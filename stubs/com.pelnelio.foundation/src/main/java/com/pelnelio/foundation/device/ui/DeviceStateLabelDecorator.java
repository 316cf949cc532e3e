// Stand-in for the device manager library's DeviceStateLabelDecorator (com.pelnelio.foundation): adds the
// device's state to its label: " [<lock message or In Use>]" while in use, " [Locked]" while locked.
package com.pelnelio.foundation.device.ui;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.swt.graphics.Image;

import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.foundation.device.properties.CoreDeviceTokens;

public class DeviceStateLabelDecorator extends BaseLabelProvider implements ILabelDecorator {

	@Override
	public Image decorateImage(Image image, Object element) {
		return null;
	}

	@Override
	public String decorateText(String text, Object element) {
		if (!(element instanceof IDevice)) {
			return null;
		}
		IDevice device = (IDevice) element;
		if (Boolean.TRUE.equals(device.properties().get(CoreDeviceTokens.IN_USE))) {
			Object message = device.properties().get(CoreDeviceTokens.LOCK_MESSAGE);
			return text + " [" + (message != null ? message : "In Use") + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (Boolean.TRUE.equals(device.properties().get(CoreDeviceTokens.HARDWARE_LOCKED))) {
			return text + " [Locked]"; //$NON-NLS-1$
		}
		return text;
	}
}
