/*
 * Keeps the OSGi bundle context while the bundle is active and creates the static status reporter
 * that the retriever classes use to log errors.
 */
package com.pelnelio.ide.internal.bugreport.core;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	
	public static final String ID = "com.pelnelio.studio.bugreport.core";
	public static StatusReporter reporter;

	private static BundleContext context;

	static BundleContext getContext() {
		return context;
	}

	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
		// The reporter is set on start but stop leaves it in place, so it keeps its value after
		// the context is cleared.
		reporter = new StatusReporter(bundleContext.getBundle());
	}

	public void stop(BundleContext bundleContext) throws Exception {
		Activator.context = null;
	}

}
