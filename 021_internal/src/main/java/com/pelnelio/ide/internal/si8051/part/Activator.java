/*
 * Bundle activator that keeps the bundle context and a shared status reporter in static fields, so
 * other classes in the bundle can log and build exceptions.
 */
package com.pelnelio.ide.internal.si8051.part;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	private static BundleContext context;

	public static StatusReporter reporter;

	static BundleContext getContext() {
		return context;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void start(BundleContext ctx) throws Exception {
		Activator.context = ctx;
		reporter = new StatusReporter(ctx.getBundle());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void stop(BundleContext ctx) throws Exception {
		// Only the context is cleared on stop; the reporter stays set from the last start.
		Activator.context = null;
	}

}
