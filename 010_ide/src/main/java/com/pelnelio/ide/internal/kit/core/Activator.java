/*
 * OSGi bundle activator for the kit core bundle. On start it stores the bundle context and creates
 * the shared status reporter; on stop it shuts down the shared extension-manager registry.
 */
package com.pelnelio.ide.internal.kit.core;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.core.extensions.ExtensionManagerRegistry;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public static String ID = "com.pelnelio.ide.kit.core"; //$NON-NLS-1$

	private static BundleContext context;

	public static BundleContext getContext() {
		return context;
	}

	public static ExtensionManagerRegistry extRegistry = new ExtensionManagerRegistry();

	public static StatusReporter reporter;

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
		reporter = new StatusReporter(bundleContext.getBundle());
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		// Kit.manager() adds the kit manager to this registry, so shutting it down also stops the
		// kit manager's extensions.
		extRegistry.shutdown();
		Activator.context = null;
	}

}
