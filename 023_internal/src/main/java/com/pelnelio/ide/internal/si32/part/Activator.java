/*
 * Bundle activator that stores the OSGi bundle context and builds the shared status reporter on
 * start; stop clears the context but leaves the reporter set.
 */
package com.pelnelio.ide.internal.si32.part;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	public static String ID = "com.pelnelio.ide.si32.part";
	private static BundleContext context;
	/**
	 * Null until start runs; Si32Part builds its CoreExceptions through it, so those paths need
	 * the bundle started.
	 */
	public static StatusReporter reporter;

	static BundleContext getContext() {
		return context;
	}

	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
		reporter = new StatusReporter(context.getBundle());
	}

	public void stop(BundleContext bundleContext) throws Exception {
		Activator.context = null;
	}
}
