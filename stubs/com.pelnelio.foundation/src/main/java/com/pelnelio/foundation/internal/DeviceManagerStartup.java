// Part of the device manager library stand-in (com.pelnelio.foundation): starts the declared locators when
// the workbench has started (extension org.eclipse.ui.startup).
package com.pelnelio.foundation.internal;

import org.eclipse.ui.IStartup;

import com.pelnelio.foundation.device.locator.DeviceLocatorManager;

public class DeviceManagerStartup implements IStartup {

	@Override
	public void earlyStartup() {
		DeviceLocatorManager.instance().scheduleLocators();
	}
}
