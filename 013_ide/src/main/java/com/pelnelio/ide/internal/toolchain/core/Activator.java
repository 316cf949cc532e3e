/*
 * OSGi bundle activator. When the bundle starts it publishes the bundle context, the bundle's
 * symbolic name and a status reporter in static fields. When the bundle stops it shuts down the
 * shared extension manager registry.
 */
package com.pelnelio.ide.internal.toolchain.core;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.core.extensions.ExtensionManagerRegistry;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
    
    // The bundle context
    private static BundleContext context;
    static BundleContext getContext() {
        return context;
    }
    
    // The plug-in ID
    public static String ID;
    // The status reporter instance
    public static StatusReporter reporter;
    /**
     * Exists from class load, so it can be used even before start runs; stop shuts it down but
     * does not recreate it.
     */
    public static ExtensionManagerRegistry extRegistry = new ExtensionManagerRegistry();
    
    public Activator() {
    }

    @Override
    public void start(BundleContext bundleContext) throws Exception {
        context = bundleContext;
        ID = bundleContext.getBundle().getSymbolicName();
        reporter = new StatusReporter(bundleContext.getBundle());
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        extRegistry.shutdown();
        context = null;
    }

}
