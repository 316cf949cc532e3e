/*
 * Plug-in activator that, on start, records the bundle context and replaces the static reporter
 * and ID with values taken from the started bundle; stop clears only the context.
 */
package com.pelnelio.ide.internal.drivers.core;

import com.pelnelio.ide.internal.api.ui.StatusReporterUI;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	private static BundleContext context;
	/**
	 * Used until start replaces it with a reporter bound to the bundle; stop does not reset it.
	 */
	public static StatusReporterUI reporter = new StatusReporterUI(null);
	public static String ID = "com.pelnelio.ide.drivers.core";

	public static BundleContext getContext() {
		return context;
	}

	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
		Activator.reporter = new StatusReporterUI(bundleContext.getBundle());
		ID = bundleContext.getBundle().getSymbolicName();

	}

	public void stop(BundleContext bundleContext) throws Exception {

		Activator.context = null;
	}

}
