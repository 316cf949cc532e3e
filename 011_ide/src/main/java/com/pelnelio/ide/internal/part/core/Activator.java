package com.pelnelio.ide.internal.part.core;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.core.extensions.ExtensionManagerRegistry;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/***********************************************************************************
 * The Activator class controls the plug-in life cycle
 ***********************************************************************************/
public class Activator implements BundleActivator {

	// The plug-in ID
	public static String ID = "com.pelnelio.ide.part.core";

	// The bundle context
	private static BundleContext context;

	// Extension Manager Registry
	public static ExtensionManagerRegistry extRegistry = new ExtensionManagerRegistry();

	/**
	 * Returns the bundle context.
	 *
	 * @return the bundle context
	 */
	static BundleContext getContext() {
		// Null before start and again after stop.
		return context;
	}

	// defines the status reporter for this plugin
	public static StatusReporter reporter;

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext bundleContext) throws Exception {

		// remember the bundle context and ID
		Activator.context = bundleContext;
		// Until start runs, ID holds the hard-coded default. After start it holds the bundle's
		// symbolic name.
		Activator.ID = bundleContext.getBundle().getSymbolicName();

		// initialize the logger
		Activator.reporter = new StatusReporter(bundleContext.getBundle());

	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		// This shuts down the registry that Part adds the manager to.
		Activator.extRegistry.shutdown();
		Activator.context = null;
	}

	/**
	 * Returns an extension manager registry.
	 *
	 * @return the extension manager registry
	 */
	public static ExtensionManagerRegistry getExtensionManagerRegistry() {
		return Activator.extRegistry;
	}
}
