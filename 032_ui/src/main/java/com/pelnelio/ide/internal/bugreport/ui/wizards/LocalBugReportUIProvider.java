package com.pelnelio.ide.internal.bugreport.ui.wizards;

import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportService;
import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportUIProvider;
import com.pelnelio.ide.internal.bugreport.core.bugreport.LocalBugReportService;
import com.pelnelio.ide.internal.bugreport.core.bugreport.LocalBugReportServiceProvider;

import org.eclipse.core.runtime.IAdaptable;

/**
 * The wizard for the local service, paired with it by label.
 */
public class LocalBugReportUIProvider implements IAdaptable, IBugReportUIProvider {

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(this) ? adapter.cast(this) : null;
	}

	@Override
	public String getLabel() {
		return LocalBugReportServiceProvider.LABEL;
	}

	/**
	 * The page pairs this provider only with the service provider of the same label, so the service is the local one.
	 */
	@Override
	public Object getWizard(IBugReportService bugReportService) {
		return new LocalBugReportWizard((LocalBugReportService) bugReportService);
	}

}
