// Part of the device manager library stand-in (com.pelnelio.foundation): stops the locators when the bundle
// stops.
package com.pelnelio.foundation.internal;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import com.pelnelio.foundation.device.locator.DeviceLocatorManager;

public class Activator implements BundleActivator {

	public static final String ID = "com.pelnelio.foundation"; //$NON-NLS-1$

	@Override
	public void start(BundleContext context) {
	}

	@Override
	public void stop(BundleContext context) {
		DeviceLocatorManager.instance().shutdownLocators();
	}
}
