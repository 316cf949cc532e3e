package com.pelnelio.ide.internal.bugreport.core.bugreport;

import org.eclipse.core.runtime.IAdaptable;

/**
 * The local way to report a bug, with no user account: the report is saved to a zip file.
 */
public class LocalBugReportServiceProvider implements IAdaptable, IBugReportServiceProvider {

	/**
	 * Holds "No User", so BugReportAccountSelectionPage maps its local entry to this provider.
	 */
	public static final String LABEL = "No User Account";

	private final LocalBugReportService service = new LocalBugReportService();

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(this) ? adapter.cast(this) : null;
	}

	@Override
	public String getId() {
		return "com.pelnelio.studio.bugreport.local";
	}

	@Override
	public String getLabel() {
		return LABEL;
	}

	@Override
	public String getDescription() {
		return "Save the bug report to a file";
	}

	@Override
	public String getSubDescription() {
		return "Writes your description and the IDE's logs into a zip file, which you can send to support.";
	}

	@Override
	public IBugReportService getService() {
		return service;
	}

}
