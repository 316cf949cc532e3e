/*
 * Holds plugin-wide static state. start replaces the ID and the status reporter with ones bound to
 * the running bundle, and the extension registry is created once when the class loads.
 */
package com.pelnelio.ide.internal.project.core.model;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.core.extensions.ExtensionManagerRegistry;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {
	public static String ID = "com.pelnelio.ide.project.core.model";
	public static StatusReporter reporter = new StatusReporter(null);
	public static ExtensionManagerRegistry extRegistry = new ExtensionManagerRegistry();;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		reporter = new StatusReporter(context.getBundle());
		ID = context.getBundle().getSymbolicName();
	}
}
