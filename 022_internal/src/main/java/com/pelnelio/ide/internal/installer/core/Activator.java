package com.pelnelio.ide.internal.installer.core;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.installer.core.SLSP2UpdateSites;

import org.eclipse.equinox.p2.core.IProvisioningAgentProvider;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The activator class controls the plug-in life cycle.
 */
public class Activator implements BundleActivator {

	private static BundleContext context;
	
	public static BundleContext getContext() {
		return context;
	}
	
	/** The plug-in ID */
	public static String ID = 
			"com.pelnelio.ide.installer.core"; //$NON-NLS-1$
	
	/** Report status to the log */
	public static StatusReporter reporter = new StatusReporter(null);
	
	private static   ServiceReference<?>provisioningAgentProviderService;

	
	@Override
	public void start(BundleContext bundleContext) throws Exception {
		context = bundleContext;
		// Overwrites the default ID with the bundle's symbolic name, so callers see the real value
		// only after start.
		ID = context.getBundle().getSymbolicName();
		// Replaces the bundle-less reporter used before start.
		reporter = new StatusReporter(bundleContext.getBundle());
		
		// Keep the p2 provisioning agent provider reference so it can be released on stop.
		provisioningAgentProviderService = context.getServiceReference(IProvisioningAgentProvider.SERVICE_NAME);
		SLSP2UpdateSites.ensureStudioReposAdded();
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		// getServiceReference returns null when no agent provider is registered, leaving nothing
		// to release.
		if (provisioningAgentProviderService != null) {
			context.ungetService(provisioningAgentProviderService);
			provisioningAgentProviderService = null;
		}
		// After stop, getContext returns null until the bundle is started again.
		context = null;
	}

}
