/*
 * Greys out and italicizes devices that fail validation against the detection params, and leaves
 * compatible devices to the base label provider's colours and fonts.
 */
package com.pelnelio.ide.internal.api.tcf.ui;

import com.pelnelio.foundation.device.ui.DeviceLabelProvider;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceDetectionParams;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceValidationResults;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.ui.ColorConstants;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * A label provider that takes into account the selection criteria for the current device detection params 
 */
public class DeviceCompatibilityLabelProvider extends DeviceLabelProvider {

	private DeviceDetectionParams params;
	
	public DeviceCompatibilityLabelProvider(DeviceDetectionParams params)
	{
		this.params = params;
	}
	
	/**  
	 * Check whether the device is compatible
	 * @param element
	 * @return
	 */
	protected boolean isCompatible(Object element)
	{
		IDevice studioDevice = null;
		// Accepts either a tcf device or a foundation device adapted to one. Any other element, or
		// an adaptation that yields null, counts as incompatible.
		if (element instanceof IDevice)
			studioDevice = (IDevice) element;
		else if (element instanceof com.pelnelio.foundation.device.IDevice)
			studioDevice = ((com.pelnelio.foundation.device.IDevice) element).getAdapter(IDevice.class);		
		
		if (studioDevice == null)
			return false;

		// A new validation runs on every getForeground and getFont call, so each painted row
		// revalidates its device.
		DeviceValidationResults results = new DeviceValidationResults(params, studioDevice);
		IStatus status = results.getStatus();
		// OK and INFO pass; WARNING, ERROR and CANCEL all mark the device as incompatible.
		if (status.isOK() == false && status.getSeverity() != IStatus.INFO)
			return false;
		return true;
	}
	
	@Override
	public Color getForeground(Object element)
	{
		if (!isCompatible(element))
			return ColorConstants.gray; 
		return super.getForeground(element);
	}

	@Override
	public Font getFont(Object element)
	{
		if (!isCompatible(element))
			return JFaceResources.getFontRegistry().getItalic(JFaceResources.DIALOG_FONT);
		return super.getFont(element);
	}
}
