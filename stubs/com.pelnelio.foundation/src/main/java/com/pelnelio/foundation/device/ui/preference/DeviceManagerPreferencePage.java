// Stand-in for the device manager library's DeviceManagerPreferencePage (com.pelnelio.foundation), page id
// com.pelnelio.foundation.device.ui.preference.DeviceManagerPreferencePage: per declared locator, whether it
// runs and scans in the background, and its own settings (inline, or a link to its preference page).
package com.pelnelio.foundation.device.ui.preference;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferencesUtil;

import com.pelnelio.foundation.device.DeviceTokenMap;
import com.pelnelio.foundation.device.locator.DeviceLocatorManager;
import com.pelnelio.foundation.device.locator.IDeviceLocator;
import com.pelnelio.foundation.device.locator.ManagedLocator;
import com.pelnelio.foundation.device.settings.CoreDeviceLocatorTokens;

public class DeviceManagerPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	private static final class Section {
		ManagedLocator locator;
		Button enabled;
		Button background;
		DeviceLocatorPreferenceProviderComposite settings;
	}

	private final List<Section> sections = new ArrayList<Section>();

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(c);
		ManagedLocator[] locators = DeviceLocatorManager.instance().locators();
		if (locators.length == 0) {
			new Label(c, SWT.NONE).setText("No device locators are installed."); //$NON-NLS-1$
		}
		for (ManagedLocator ml : locators) {
			IDeviceLocator locator = ml.locator();
			Section s = new Section();
			s.locator = ml;
			Group g = new Group(c, SWT.NONE);
			g.setText(ml.name());
			GridLayoutFactory.swtDefaults().applyTo(g);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(g);
			s.enabled = new Button(g, SWT.CHECK);
			s.enabled.setText("Look for devices"); //$NON-NLS-1$
			s.enabled.setSelection(ml.isEnabled());
			s.background = new Button(g, SWT.CHECK);
			s.background.setText("Let the locator scan in the background"); //$NON-NLS-1$
			s.background.setSelection(Boolean.TRUE.equals(settings(ml).get(CoreDeviceLocatorTokens.ENABLE_BACKGROUND_SCANNING)));
			IDeviceLocatorPreferenceProvider provider = Adapters.adapt(locator, IDeviceLocatorPreferenceProvider.class, true);
			IDeviceLocatorPreferenceRedirect redirect = Adapters.adapt(locator, IDeviceLocatorPreferenceRedirect.class, true);
			if (redirect != null) {
				final String pageId = redirect.getPreferencePageId(locator);
				Link link = new Link(g, SWT.NONE);
				link.setText("<a>More settings</a>"); //$NON-NLS-1$
				link.addListener(SWT.Selection, e -> PreferencesUtil.createPreferenceDialogOn(getShell(), pageId, null, null).open());
			} else if (provider != null) {
				s.settings = new DeviceLocatorPreferenceProviderComposite(g, SWT.NONE, locator, provider);
			}
			sections.add(s);
		}
		return c;
	}

	private static DeviceTokenMap settings(ManagedLocator ml) {
		DeviceTokenMap settings = ml.locator().settings();
		return settings != null ? settings : new DeviceTokenMap();
	}

	@Override
	public boolean performOk() {
		for (Section s : sections) {
			s.locator.setEnabled(s.enabled.getSelection());
			settings(s.locator).set(CoreDeviceLocatorTokens.ENABLE_BACKGROUND_SCANNING, s.background.getSelection());
			if (s.settings != null) {
				s.settings.applySettings();
			}
		}
		DeviceLocatorManager.instance().scheduleLocators();
		return true;
	}

	@Override
	protected void performDefaults() {
		for (Section s : sections) {
			s.enabled.setSelection(true);
			s.background.setSelection(Boolean.TRUE.equals(CoreDeviceLocatorTokens.ENABLE_BACKGROUND_SCANNING.defaultValue()));
			if (s.settings != null) {
				s.settings.defaultSettings();
			}
		}
		super.performDefaults();
	}
}
