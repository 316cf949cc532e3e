package com.pelnelio.ide.internal.si32.tcf.efm32.support;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	///////////////////////////////////////////////////////////////////////////
	// Class variables.
	///////////////////////////////////////////////////////////////////////////

	/**
	 * The ID of the plugin.
	 */
	public static String ID = "com.pelnelio.ide.si32.tcf.efm32.support";

	/**
	 * The context (on bundle start).
	 */
	public static BundleContext context;

	/**
	 * The status reporter.
	 */
	public static StatusReporter reporter;

	///////////////////////////////////////////////////////////////////////////
	// Class methods.
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * @return The bundle context.
	 */
	static BundleContext getContext() {
		// Null before start and after stop.
		return context;
	}
	
	/**
	 * Called when starting the bundle.
	 * 
	 * @param bundleContext - the context. Will be stored for further use.
	 */
	public void start(BundleContext bundleContext) throws Exception
	{
		context = bundleContext;
		// Replaces the hard-coded ID with the bundle's symbolic name, so code that reads ID before
		// start sees the default value.
		ID = context.getBundle().getSymbolicName();
		reporter = new StatusReporter(context.getBundle());
    }

	/**
	 * Called when stopping the bundle.
	 * 
	 * @param bundleContext - Unused.
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		// After this, getContext() returns null until the next start. The reporter and ID keep
		// their values.
		context = null;
	}
}
