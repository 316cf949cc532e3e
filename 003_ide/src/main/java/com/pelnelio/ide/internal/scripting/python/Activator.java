/*
 * Keeps the bundle context from start until stop for static access through getContext, which
 * returns null outside that span, and replaces the bundle ID and status reporter with values from
 * the running bundle.
 */
package com.pelnelio.ide.internal.scripting.python;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import org.eclipse.core.runtime.IRegistryEventListener;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator implements BundleActivator {

	public static String ID = "com.pelnelio.ide.scripting.python"; //$NON-NLS-1$

	public static BundleContext getContext() {
		return context;
	}

	/**
	 * Built without a bundle until start replaces it.
	 */
	public static StatusReporter reporter = new StatusReporter(null);
	static IRegistryEventListener registryEventListener;

	private static BundleContext context;

	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
		ID = bundleContext.getBundle().getSymbolicName();

		reporter = new StatusReporter(bundleContext.getBundle());
	}

	public void stop(BundleContext bundleContext) throws Exception {
		// ID and reporter keep the values start gave them.
		Activator.context = null;
	}

}
