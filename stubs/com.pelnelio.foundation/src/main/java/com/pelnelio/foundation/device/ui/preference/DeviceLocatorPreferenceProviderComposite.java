// Stand-in for the device manager library's DeviceLocatorPreferenceProviderComposite
// (com.pelnelio.foundation): holds the settings controls of one locator's preference provider, showing the
// locator's settings; applySettings() stores the controls into them, defaultSettings() shows the defaults.
package com.pelnelio.foundation.device.ui.preference;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import com.pelnelio.foundation.device.locator.IDeviceLocator;

public class DeviceLocatorPreferenceProviderComposite extends Composite {

	private final IDeviceLocator locator;
	private IPreferenceProviderSite site;

	public DeviceLocatorPreferenceProviderComposite(Composite parent, int style, IDeviceLocator locator,
			IDeviceLocatorPreferenceProvider provider) {
		super(parent, style);
		this.locator = locator;
		GridLayoutFactory.fillDefaults().applyTo(this);
		if (provider != null) {
			site = provider.createPreferenceSite(locator);
			site.createControl(this, SWT.NONE);
			if (site.isControlCreated()) {
				site.writeSettings(locator.settings());
			}
		}
	}

	/** The site's problem, or null. */
	public IStatus validate() {
		return site != null && site.isControlCreated() ? site.validate() : null;
	}

	public void applySettings() {
		IStatus status = validate();
		if (site != null && site.isControlCreated() && (status == null || status.getSeverity() < IStatus.ERROR)) {
			site.readSettings(locator.settings());
		}
	}

	public void defaultSettings() {
		if (site != null && site.isControlCreated()) {
			site.writeSettings(site.defaults());
		}
	}
}
