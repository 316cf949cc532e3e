/*
 * Lets a UI component be given the bug report service it works with, and returns it.
 */
package com.pelnelio.ide.internal.bugreport.core.bugreport;

public interface IBugReportServiceForUI {
	
	void setService(IBugReportService service);
	IBugReportService getService();

}
