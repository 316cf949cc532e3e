/*
 * Keeps the OSGi bundle context while the bundle runs, plus a shared status reporter tied to the
 * bundle once it starts.
 */
package com.pelnelio.ide.internal.process.core;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	private static BundleContext context;
	/**
	 * Built with no bundle so callers can log before start runs.
	 */
	public static StatusReporter reporter = new StatusReporter(null);

	public static BundleContext getContext() {
		return context;
	}

	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
		reporter = new StatusReporter(bundleContext.getBundle());
	}

	public void stop(BundleContext bundleContext) throws Exception {
		Activator.context = null;
	}

}
