// Stand-in for the device manager library's IDeviceLocatorPreferenceProvider (com.pelnelio.foundation): what
// a locator adapts to when it has settings controls.
package com.pelnelio.foundation.device.ui.preference;

import com.pelnelio.foundation.device.locator.IDeviceLocator;

public interface IDeviceLocatorPreferenceProvider {

	IPreferenceProviderSite createPreferenceSite(IDeviceLocator locator);
}
