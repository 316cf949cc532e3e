/*
 * Plug-in lifecycle hook: start stores the bundle context, rebinds the reporter to this bundle and
 * sets ID to its symbolic name, while stop clears the context.
 */
package com.pelnelio.ide.internal.licensing.core;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the licensing plug-in; LicensingManager reads its licensingParticipants extension
 * point under ID.
 */
public class Activator extends AbstractUIPlugin {

	private static BundleContext context;
	public static StatusReporter reporter = new StatusReporter(null);
	public static String ID = "com.pelnelio.ide.licensing.core";

	public static BundleContext getContext() {
		return context;
	}

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);
		Activator.context = bundleContext;
		Activator.reporter = new StatusReporter(bundleContext.getBundle());
		// Code reading ID before start gets the literal default instead.
		ID = bundleContext.getBundle().getSymbolicName();
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		// After stop, getContext returns null.
		Activator.context = null;
		super.stop(bundleContext);
	}

}
