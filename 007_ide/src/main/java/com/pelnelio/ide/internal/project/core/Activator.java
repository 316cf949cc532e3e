/*
 * Plug-in lifecycle for the project core bundle. start publishes the running plug-in, a status
 * reporter bound to the bundle and the bundle's symbolic name through static fields, then
 * registers a URL stream handler for the studio protocol and a URL converter for the workspace
 * protocol as OSGi services. stop shuts down the shared extension registry and withdraws the
 * converter before the superclass stops.
 */
package com.pelnelio.ide.internal.project.core;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.core.extensions.ExtensionManagerRegistry;

import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.osgi.service.urlconversion.URLConverter;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.prefs.Preferences;
import org.osgi.service.url.URLStreamHandlerService;

public class Activator extends Plugin {

	public static String ID = "com.pelnelio.ide.project.core";
	public static final String TEMPLATE_SUPPORT_EXTENSION_NAME= "templateSupport";
	
	public static Plugin instance;
	/**
	 * Starts with no bundle so logging works before start runs; start replaces it with one bound
	 * to this bundle.
	 */
	public static StatusReporter reporter = new StatusReporter(null);

	public static ExtensionManagerRegistry extRegistry = new ExtensionManagerRegistry();

	private ServiceRegistration<?> studioURLConverterService;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);

		instance = this;
		reporter = new StatusReporter(context.getBundle());
		// Overwrites the default ID with the real symbolic name, so preference nodes keyed by ID
		// follow the bundle.
		ID = context.getBundle().getSymbolicName();

		// Register the 'studio:' handler
		Hashtable<String,Object> handlerProperties = new Hashtable<>(1);
		handlerProperties.put("url.handler.protocol", new String[] { "studio" });
		context.registerService(URLStreamHandlerService.class.getName(), new StudioURLHandler(), handlerProperties);

		Dictionary<String,Object> converterProperties = new Hashtable<>();
		converterProperties.put("protocol", "workspace");

		// Only this registration is kept, because stop needs it to unregister the converter.
		studioURLConverterService = context.registerService(URLConverter.class.getName(), new StudioURLConverter(), converterProperties);
	}

	@Override
	public void stop(BundleContext context) throws Exception {

		extRegistry.shutdown();
		
		if (null != studioURLConverterService) {
			studioURLConverterService.unregister();
			// Cleared so a repeated stop does not unregister the same service twice.
			studioURLConverterService = null;
		}

		super.stop(context);
	}

	/** Get com.pelnelio.ide.project.core's configuration scope pluginPreference store. */
	public static Preferences getConfigurationPluginPreferences( ) {
		final IEclipsePreferences pluginPrefs = ConfigurationScope.INSTANCE.getNode(ID);
		// The above NEVER returns null, so return null manually if needed
		if (null == pluginPrefs) {
			return null;
		}
		return pluginPrefs;
	}
}
