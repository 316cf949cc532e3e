package com.pelnelio.ide.internal.tcf.agent.touchpoint;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    /**
     * The plug-in ID.
     */
    public static final String ID = "com.pelnelio.ide.tcf.agent.touchpoint"; //$NON-NLS-1$

    // The bundle context
    private static BundleContext context;

    /**
     * The reporter is a convenience class that facilitates reporting.
     */
    public static StatusReporter reporter;

    /**
     * Returns the bundle's context.
     */
    public static BundleContext getContext() {
        // Null before start and again after stop, so callers should not keep it across bundle
        // restarts.
        return context;
    }

    @Override
    public void start(BundleContext bundleContext) throws Exception {
        Activator.context = bundleContext;
        // Set only here, so Activator.reporter stays null until the bundle has started; stop
        // leaves it in place.
        reporter = new StatusReporter(bundleContext.getBundle());
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        Activator.context = null;
    }
}
