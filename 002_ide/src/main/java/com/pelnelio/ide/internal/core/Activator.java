package com.pelnelio.ide.internal.core;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.PropertyRegistry;
import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.core.TypeRegistry;
import com.pelnelio.ide.internal.api.core.URICacheUtils;
import com.pelnelio.ide.internal.api.core.extensions.ExtensionManagerRegistry;
import com.pelnelio.ide.internal.api.core.manager.RegistryUtils;

import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.osgi.service.urlconversion.URLConverter;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.url.URLConstants;
import org.osgi.service.url.URLStreamHandlerService;

public class Activator implements BundleActivator
{
	public static String ID = "com.pelnelio.ide.core";

	private static BundleContext context;

	public static BundleContext getContext()
	{
		return context;
	}

	public static StatusReporter reporter = new StatusReporter(null);

	private ExtensionManagerRegistry extRegistry;
	private ServiceRegistration workspaceURLConverterService;

	/**
	 * System property controlling how p2 treats unsigned artifacts.
	 */
	private static final String PROP_UNSIGNED_POLICY = "eclipse.p2.unsignedPolicy";

	public void start(BundleContext bundleContext) throws Exception
	{
		// do basic setup
		context = bundleContext;
		ID = bundleContext.getBundle().getSymbolicName();
		reporter = new StatusReporter(bundleContext.getBundle());

		if (DevModeUtils.isPlatformPDELaunch())
		{
			// register workspace converter during development launch
			Hashtable<String, Object> properties = new Hashtable<String, Object>(1);
			properties.put(URLConstants.URL_HANDLER_PROTOCOL, new String[] { "workspace" });
			getContext().registerService(URLStreamHandlerService.class.getName(), new WorkspaceURLHandler(), properties);

			Dictionary<String, Object> urlProperties = new Hashtable<String, Object>();
			urlProperties.put("protocol", "workspace");
			workspaceURLConverterService = Activator.getContext().registerService(URLConverter.class.getName(), new WorkspaceURLConverter(), urlProperties);
		}

		// create managed registry of registries
		this.extRegistry = new ExtensionManagerRegistry();

		// add global type registry
		this.extRegistry.add(TypeRegistry.INSTANCE);

		// add global property registry
		this.extRegistry.add(PropertyRegistry.INSTANCE);

		// we need all core services at this point
		boolean isJUnitRunning = DevModeUtils.isJUnitRunning();

		if (!isJUnitRunning)
		{
			// after this call above core services will be available
			this.extRegistry.startup();
		}

		// enable unsigned artifacts
		System.setProperty(PROP_UNSIGNED_POLICY, "allow");
	}

	public void stop(BundleContext bundleContext) throws Exception
	{
		// write the cache contents to file
		URICacheUtils.writeCache();
		if (this.workspaceURLConverterService != null)
		{
			this.workspaceURLConverterService.unregister();
			this.workspaceURLConverterService = null;
		}

		// release resources in the extension registries
		this.extRegistry.shutdown();

		// release resources in platform registries
		RegistryUtils.SynchronizedRunJob.dispose();

		context = null;
	}

}
