package com.pelnelio.ide.internal.usage.core;

import com.pelnelio.ide.internal.api.core.BundleUtils;
import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.usage.core.IUsageDataEvent;
import com.pelnelio.ide.internal.api.usage.core.IUsageDataListener;
import com.pelnelio.ide.internal.api.usage.core.IUsageDataManager;

import org.osgi.framework.Bundle;

public class UsageDataManager implements IUsageDataManager {

	private ListenerList<IUsageDataListener> listeners = new ListenerList<>();

	@Override
	public void addListener(IUsageDataListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(IUsageDataListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void fireWizardOpened(final String wizardId) {
		// The bundle of the caller of this method (step 1 is this method itself). When no calling
		// bundle is found, the event falls back to this plugin's ID and an empty version string.
		Bundle callingBundle = BundleUtils.getCallingBundle(2);
		// The wizard id becomes the event description.
		final IUsageDataEvent event = new SLSUsageDataEvent("opened", //$NON-NLS-1$
				"wizard", //$NON-NLS-1$
				wizardId,
				callingBundle != null ? callingBundle.getSymbolicName() : Activator.ID,
				callingBundle != null ? String.valueOf(callingBundle.getVersion()) : "", //$NON-NLS-1$
				System.currentTimeMillis());
		fireEvent(event);

	}

	@Override
	public void fireEvent(final IUsageDataEvent event) {

		// Every registered listener gets the same event instance.
		listeners.fire(new ListenerList.IFire<IUsageDataListener>() {
			@Override
			public void fire(IUsageDataListener listener) {
				listener.usageDataEventReported(event);
			}
		});
	}
}
