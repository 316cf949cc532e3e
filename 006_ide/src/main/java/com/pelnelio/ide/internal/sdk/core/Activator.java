/*
 * On start it records the bundle context, replaces the default ID with the bundle's symbolic name
 * and creates the shared reporter; on stop it shuts down the extension manager registry.
 */
package com.pelnelio.ide.internal.sdk.core;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.core.extensions.ExtensionManagerRegistry;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator a plug-in.
 */
public class Activator implements BundleActivator {

	/**
	 * ISDKManager.NONE_SDK_ID copies this value when that interface is initialised, so if that
	 * happens before start it keeps this default.
	 */
	public static String ID = "com.pelnelio.ide.sdk.core";

	/**
	 * Null until start runs, so callers that log errors need the bundle started first.
	 */
	public static StatusReporter reporter;

	private static BundleContext context;

	static BundleContext getContext() {
		return context;
	}

	public static ExtensionManagerRegistry extRegistry = new ExtensionManagerRegistry();

	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
		Activator.ID = bundleContext.getBundle().getSymbolicName();
		Activator.reporter = new StatusReporter(bundleContext.getBundle());
	}

	public void stop(BundleContext bundleContext) throws Exception {
		extRegistry.shutdown();
		Activator.context = null;
	}
}
