/*
 * OSGi bundle activator holding the bundle context and the static reporter and ID that the
 * substitution engine logs errors through; start replaces their null-bundle defaults with the
 * bundle's own values.
 */
package com.pelnelio.ide.internal.variables.core;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	private static BundleContext context;
	
	static BundleContext getContext() {
		return context;
	}
	
	public static String ID = "com.pelnelio.ide.variables.core";
	public static StatusReporter reporter = new StatusReporter(null);

	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
		reporter = new StatusReporter(bundleContext.getBundle());
		ID = bundleContext.getBundle().getSymbolicName();
	}

	public void stop(BundleContext bundleContext) throws Exception {
		// Only the context is cleared, so reporter and ID keep the bundle's values.
		Activator.context = null;
	}

}
