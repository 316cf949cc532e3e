/*
 * OSGi lifecycle hook for this bundle: on start it records the bundle context and a static
 * instance and creates the shared status reporter, and on stop it clears only the static instance.
 */
package com.pelnelio.ide.internal.usage.core;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public static final String ID = "com.pelnelio.ide.usage.core";
	private static Activator plugin;
	private BundleContext context;

	public static StatusReporter reporter;

	@Override
	public void start(BundleContext context) throws Exception {

		this.context = context;
		Activator.plugin = this;

		//Context is never null.
		assert ID.equals(context.getBundle().getSymbolicName());

		reporter = new StatusReporter(context.getBundle());

	}

	@Override
	public void stop(BundleContext context) throws Exception {

		// The context and reporter are left set, so getBundleContext still returns the old context
		// after stop.
		Activator.plugin = null;
	}

	public static Activator getDefault() {
		return plugin;
	}

	public BundleContext getBundleContext() {
		return this.context;
	}
}
