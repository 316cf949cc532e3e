/*
 * Supplies the currently contributed bug report service and UI providers as arrays.
 */
package com.pelnelio.ide.internal.bugreport.core.bugreport;

public interface IBugReportRetriever {
	
	public IBugReportServiceProvider[] getServiceProviders();
	public IBugReportUIProvider[] getUIProviders();

}
