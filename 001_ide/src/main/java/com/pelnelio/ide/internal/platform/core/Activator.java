/*
 * Bundle activator that holds the bundle context in a static field while the bundle runs. At start
 * it replaces the static ID and reporter with values taken from the bundle itself.
 */
package com.pelnelio.ide.internal.platform.core;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public static String ID = "com.pelnelio.ide.platform.core";
	static public BundleContext getContext() {
		return context;
	}
	
	/**
	 * Usable before start runs, but built with no bundle; start swaps in a reporter bound to this
	 * bundle.
	 */
	public static StatusReporter reporter = new StatusReporter(null);
	private static BundleContext context;
	

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		context = bundleContext;
		ID = bundleContext.getBundle().getSymbolicName();
		reporter = new StatusReporter(bundleContext.getBundle());
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		context = null;
	}
	
}
