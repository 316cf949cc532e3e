// Stand-in for the device manager library's IDeviceHandlerContextMenuProvider (com.pelnelio.foundation):
// what a device handler adapts to in order to add entries to a device's context menu in a DeviceComposite.
package com.pelnelio.foundation.device.ui;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.Shell;

import com.pelnelio.foundation.device.IDevice;

public interface IDeviceHandlerContextMenuProvider {

	void addToContextMenu(Shell shell, IDevice device, IMenuManager menuMgr);
}
