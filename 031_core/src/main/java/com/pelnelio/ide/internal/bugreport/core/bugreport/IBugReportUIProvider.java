/*
 * Labels a UI contribution and builds a wizard, typed as Object, for a given bug report service.
 */
package com.pelnelio.ide.internal.bugreport.core.bugreport;

public interface IBugReportUIProvider {

	public String getLabel();
	public Object getWizard(IBugReportService bugReportService);

}
