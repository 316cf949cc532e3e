/*
 * Describes one bug report backend by id, label and descriptions, and hands out its
 * IBugReportService.
 */
package com.pelnelio.ide.internal.bugreport.core.bugreport;

public interface IBugReportServiceProvider {

	public String getId();
	public String getLabel();
	public String getDescription();
	public String getSubDescription();
	public IBugReportService getService();

}
