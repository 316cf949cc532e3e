// Stand-in for the device manager library's IPreferenceProviderSite (com.pelnelio.foundation): the controls
// a locator contributes for its settings.
package com.pelnelio.foundation.device.ui.preference;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;

import com.pelnelio.foundation.device.DeviceTokenMap;

public interface IPreferenceProviderSite {

	/** The default settings, shown by "Restore Defaults". */
	DeviceTokenMap defaults();

	boolean isControlCreated();

	void createControl(Composite parent, int style);

	/** Shows the given settings in the controls. */
	void writeSettings(DeviceTokenMap settings);

	/** Problem with what the controls hold, or null. */
	IStatus validate();

	/** Stores what the controls hold into the given settings. */
	void readSettings(DeviceTokenMap settings);
}
