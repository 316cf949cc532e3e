// Stand-in for the device manager library's IDeviceLocatorPreferenceRedirect (com.pelnelio.foundation): what
// a locator adapts to when its settings are on a preference page of its own.
package com.pelnelio.foundation.device.ui.preference;

import com.pelnelio.foundation.device.locator.IDeviceLocator;

public interface IDeviceLocatorPreferenceRedirect {

	String getPreferencePageId(IDeviceLocator locator);
}
