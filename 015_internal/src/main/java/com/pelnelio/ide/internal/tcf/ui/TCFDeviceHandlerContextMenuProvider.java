/*
 * Adds device-specific entries to a device's context menu. The generic device is first converted
 * to the IDE's own device type. When that conversion fails nothing is added; otherwise the menu
 * gets a disabled line naming the part found from the device's memento. Two actions follow, which
 * open the target selection dialog and the adapter configuration dialog on the given shell.
 */
package com.pelnelio.ide.internal.tcf.ui;

import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.foundation.device.ui.IDeviceHandlerContextMenuProvider;
import com.pelnelio.ide.internal.api.part.core.PartUtils;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceUtils;
import com.pelnelio.ide.internal.api.tcf.ui.config.AdapterConfigurationDialog;
import com.pelnelio.ide.internal.api.tcf.ui.config.SelectTargetDialog;
import com.pelnelio.ide.part.core.IPartDescriptor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.Shell;

public class TCFDeviceHandlerContextMenuProvider implements IDeviceHandlerContextMenuProvider
{
	public static final TCFDeviceHandlerContextMenuProvider INSTANCE = new TCFDeviceHandlerContextMenuProvider();
	
	public void addToContextMenu(final Shell shell, IDevice device, IMenuManager menuMgr)
	{
		// A null result means the device is not one this provider handles, so the menu is left
		// unchanged.
		final com.pelnelio.ide.internal.api.tcf.core.IDevice studioDevice = DeviceUtils.toStudio(device);
		
		if (studioDevice == null)
			return;
		
		IPartDescriptor part = studioDevice != null ? PartUtils.getPartFromDeviceSelector(studioDevice.getMemento()) : null;
		
		menuMgr.add(createCurrentPartInfo(studioDevice, part));
		menuMgr.add(createSelectTarget(studioDevice, shell));
		menuMgr.add(createConfigureAdapter(studioDevice, shell));
	}

	private IAction createCurrentPartInfo(
		final com.pelnelio.ide.internal.api.tcf.core.IDevice studioDevice,
		IPartDescriptor part)
	{
		// The entry is informational only: it is disabled below, so it shows the part but does
		// nothing when chosen.
		final String text = part != null ? "Part: " + part.getLabel() : "Part Not Detected";
		
		// An empty anonymous subclass is used to get an Action with just this text.
		IAction action = new Action(text)
		{
		};
		action.setEnabled(false);
		return action;
	}

	private IAction createSelectTarget(
		final com.pelnelio.ide.internal.api.tcf.core.IDevice studioDevice, 
		final Shell shell)
	{
		return new Action("Select Target Part...")
		{
			public void run()
			{
				// Failures creating or opening the dialog are logged and shown to the user instead
				// of escaping the menu action; the adapter dialog below is handled the same way.
				try {
					SelectTargetDialog dialog = new SelectTargetDialog(shell, studioDevice);
					dialog.open();
				} catch (CoreException e) {
					Activator.reporter.logAndShowError("Failed to show configuration dialog", e);
				}
			}
		};
	}

	private IAction createConfigureAdapter(
		final com.pelnelio.ide.internal.api.tcf.core.IDevice studioDevice, 
		final Shell shell)
	{
		return new Action("Configure Adapter...")
		{
			public void run()
			{
				try {
					AdapterConfigurationDialog dialog = new AdapterConfigurationDialog(shell, studioDevice);
					dialog.open();
				} catch (CoreException e) {
					Activator.reporter.logAndShowError("Failed to show configuration dialog", e);
				}
			}
		};
	}


}
