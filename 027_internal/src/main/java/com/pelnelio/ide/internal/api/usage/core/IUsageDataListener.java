package com.pelnelio.ide.internal.api.usage.core;

/**
 * Listener interface to the Pelnelio usage tracking.
 *
 */
public interface IUsageDataListener {

	/**
	 * Receives every event passed to fireEvent, including wizard-open events.
	 */
	void usageDataEventReported(IUsageDataEvent usageDataEvent);

}
