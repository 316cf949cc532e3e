// Stand-in for the device manager library's DeviceLabelProvider (com.pelnelio.foundation): a device's label
// and an icon for its type. Subclasses may give colours and fonts.
package com.pelnelio.foundation.device.ui;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.foundation.device.properties.CoreDeviceTokens;
import com.pelnelio.foundation.device.properties.types.CoreDeviceTypes;

public class DeviceLabelProvider extends LabelProvider implements IColorProvider, IFontProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof IDevice) {
			return ((IDevice) element).label();
		}
		return super.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof IDevice) {
			Object type = ((IDevice) element).properties().get(CoreDeviceTokens.TYPE);
			return type == CoreDeviceTypes.SERIAL_PORT ? DeviceManagerIcon.SERIAL_PORT.image()
					: DeviceManagerIcon.DEBUG_ADAPTER.image();
		}
		return null;
	}

	@Override
	public Color getForeground(Object element) {
		return null;
	}

	@Override
	public Color getBackground(Object element) {
		return null;
	}

	@Override
	public Font getFont(Object element) {
		return null;
	}
}
