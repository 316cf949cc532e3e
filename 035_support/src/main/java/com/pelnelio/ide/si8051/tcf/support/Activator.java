/*
 * Keeps the bundle context and a shared status reporter for this package; start swaps the default
 * ID for the bundle's symbolic name, while stop clears only the context and leaves reporter and ID
 * set.
 */
package com.pelnelio.ide.si8051.tcf.support;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public static String ID = "com.pelnelio.ide.si8051.tcf.support"; //$NON-NLS-1$

	private static BundleContext context;

	public static StatusReporter reporter;

	static BundleContext getContext() {
		return context;
	}

	public void start(BundleContext bundleContext) throws Exception {
		context = bundleContext;
		ID = context.getBundle().getSymbolicName();
		reporter = new StatusReporter(context.getBundle());
	}

	public void stop(BundleContext bundleContext) throws Exception {
		context = null;
	}

}
