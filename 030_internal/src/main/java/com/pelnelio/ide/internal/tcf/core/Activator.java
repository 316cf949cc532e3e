/*
 * OSGi bundle activator that keeps the bundle context in a static field for getContext and creates
 * a StatusReporter for the bundle on start; getContext returns null before start and after stop.
 */
package com.pelnelio.ide.internal.tcf.core;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public static final String ID = "com.pelnelio.ide.tcf.core";

	private static BundleContext context;
	
	public static StatusReporter reporter;

	public static BundleContext getContext() {
		return context;
	}

	public void start(BundleContext bundleContext) throws Exception {
		context = bundleContext;
		reporter = new StatusReporter(context.getBundle());
	}

	public void stop(BundleContext bundleContext) throws Exception {
		context = null;
	}
}
