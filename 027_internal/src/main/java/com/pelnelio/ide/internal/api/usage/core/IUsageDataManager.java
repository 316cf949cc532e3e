/*
 * Declares the shared manager that lets listeners register for usage events and broadcasts each
 * reported event to them.
 */
package com.pelnelio.ide.internal.api.usage.core;

import com.pelnelio.ide.internal.usage.core.UsageDataManager;

/**
 * Manager of usage data listeners
 *
 */
public interface IUsageDataManager {

	/**
	 * Created once when the interface is initialized; callers reach the manager through it.
	 */
	public IUsageDataManager INSTANCE = new UsageDataManager();

	public void addListener(IUsageDataListener listener);

	public void removeListener(IUsageDataListener listener);

	public void fireEvent(IUsageDataEvent event);

	public void fireWizardOpened(String wizardId);
}
