/*
 * Finds bug report service providers and UI providers contributed through the Eclipse extension
 * registry. Each lookup walks every extension of one extension point and keeps only the
 * configuration elements with the matching element name. For each of those it instantiates the
 * class named by the element's class attribute and asks that object to adapt to the requested
 * provider interface. Objects that are not IAdaptable, or whose adapter is null, are dropped
 * without any log entry.
 */
package com.pelnelio.ide.internal.bugreport.core.bugreport;

import com.pelnelio.ide.internal.bugreport.core.Activator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class BugReportRetriever implements IBugReportRetriever {
	
	public static final String EXT_PT_PROPERTY_NAME = "class";
	public static final String BUG_REPORT_UI = "bugReportUI";
	public static final String BUG_REPORT_SERVICE = "bugReportService";
	public static final String BUG_REPORT_EXT_POINT_NAME = "com.pelnelio.studio.bugreport.core.bugReport";
	public static final String BUG_REPORT_SERVICE_EXT_POINT_ID = BUG_REPORT_EXT_POINT_NAME + "Service";
	public static final String BUG_REPORT_UI_EXT_POINT_ID = BUG_REPORT_EXT_POINT_NAME + "UI";

	@Override
	public IBugReportServiceProvider[] getServiceProviders() {
		List<IBugReportServiceProvider> providers = new ArrayList<IBugReportServiceProvider>();
		
		// Services and UI contributions live under the same extension point, so only the
		// configuration element name tells them apart.
		IExtensionPoint extPoint = getExtRegistry().getExtensionPoint(BUG_REPORT_EXT_POINT_NAME);
		for (IExtension ext : extPoint.getExtensions()) {
			for (IConfigurationElement configEl : ext.getConfigurationElements()) {
				try {
					if (configEl.getName().equals(BUG_REPORT_SERVICE)) {
						// createExecutableExtension builds a new instance on each call, so every
						// lookup returns fresh provider objects.
						Object o = configEl.createExecutableExtension(EXT_PT_PROPERTY_NAME);
						if (o instanceof IAdaptable) {
							Object p = ((IAdaptable)o).getAdapter(IBugReportServiceProvider.class);
							if ((p != null) && (p instanceof IBugReportServiceProvider)) {
								providers.add((IBugReportServiceProvider)p);
							}
						}
					}
				} catch (CoreException e) {
					// A failing contribution is logged through the bundle's reporter and skipped,
					// so the remaining elements are still examined.
					Activator.reporter.logError("Error obtaining bug report providers", e);
				}
			}
		}
		
		// When nothing matches, the result is an empty array rather than null.
		return providers.toArray(new IBugReportServiceProvider[0]);
	}

	@Override
	public IBugReportUIProvider[] getUIProviders() {
		List<IBugReportUIProvider> providers = new ArrayList<IBugReportUIProvider>();
		
		IExtensionPoint extPoint = getExtRegistry().getExtensionPoint(BUG_REPORT_EXT_POINT_NAME);
		for (IExtension ext : extPoint.getExtensions()) {
			for (IConfigurationElement configEl : ext.getConfigurationElements()) {
				try {
					if (configEl.getName().equals(BUG_REPORT_UI)) {
						Object o = configEl.createExecutableExtension(EXT_PT_PROPERTY_NAME);
						if (o instanceof IAdaptable) {
							Object p = ((IAdaptable)o).getAdapter(IBugReportUIProvider.class);
							if ((p != null) && (p instanceof IBugReportUIProvider)) {
								providers.add((IBugReportUIProvider)p);
							}
						}
					}
				} catch (CoreException e) {
					Activator.reporter.logError("Error obtaining bug report providers", e);
				}
			}
		}
				
		return providers.toArray(new IBugReportUIProvider[0]);
	}
	
	/**
	 * Both provider lookups get the registry through this method.
	 */
	public IExtensionRegistry getExtRegistry() {
		return Platform.getExtensionRegistry();
	}

}
