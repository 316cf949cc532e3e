/*
 * Preference page for the TCF device discovery settings. createContents writes an italic
 * explanatory label. Then, for each of the USB, TCP/IP and serial locator classes that has a
 * registered locator, it adds a bold heading and an indented composite built from that locator's
 * preference provider adapter. Each composite is kept in a field. OK and Apply call applySettings
 * on every composite that exists, and Restore Defaults calls defaultSettings. A locator that is
 * not registered leaves its field null and is skipped.
 */
package com.pelnelio.ide.internal.tcf.ui;

import com.pelnelio.foundation.device.locator.DeviceLocatorManager;
import com.pelnelio.foundation.device.locator.IDeviceLocator;
import com.pelnelio.foundation.device.locator.ManagedLocator;
import com.pelnelio.foundation.device.ui.preference.DeviceLocatorPreferenceProviderComposite;
import com.pelnelio.foundation.device.ui.preference.IDeviceLocatorPreferenceProvider;
import com.pelnelio.ide.internal.api.ui.LayoutUtils;
import com.pelnelio.ide.internal.tcf.agent.detection.TCFDeviceLocatorSerial;
import com.pelnelio.ide.internal.tcf.agent.detection.TCFDeviceLocatorTcpip;
import com.pelnelio.ide.internal.tcf.agent.detection.TCFDeviceLocatorUSB;
import com.pelnelio.ide.internal.tcf.ui.internationalization.Messages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class TCFDeviceLocatorPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	/**
	 * Null until createContents finds the matching locator, and stays null if none is registered;
	 * the same holds for the two fields below.
	 */
	private DeviceLocatorPreferenceProviderComposite 	usbLocatorSettingsHolder;
	private DeviceLocatorPreferenceProviderComposite 	tcpipLocatorSettingsHolder;
	private DeviceLocatorPreferenceProviderComposite	serialLocatorSettingsHolder;

	public TCFDeviceLocatorPreferencePage() {
	
	}
	
	@Override
	protected Control createContents(Composite parent) {
		final Composite c = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(c);
		
		final Label label = new Label(c, SWT.WRAP);
		label.setText(Messages.getString("TCFDeviceLocatorPreferencePage.labelConfigureSimplicityStudio")); //$NON-NLS-1$
		label.setFont(JFaceResources.getFontRegistry().getItalic(JFaceResources.DIALOG_FONT));
		// A starting width hint of 300 lets the wrapping label compute a height before the page
		// has a real size; the resize listener below replaces it.
		GridDataFactory.swtDefaults().hint(300, SWT.DEFAULT).grab(true, false).applyTo(label);
		
		// On each resize of the parent, the label's width hint becomes the parent's client width
		// and the whole tree is laid out again, so the wrapped text reflows instead of keeping its
		// first width.
		parent.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				((GridData)label.getLayoutData()).widthHint = parent.getClientArea().width;								
				c.layout(true,true);
			}
		}); 
		
		// An empty label adds a blank row between the description and the first locator section.
		Label spacer = new Label(c, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(spacer);
		
		IDeviceLocator locator = findLocator(TCFDeviceLocatorUSB.class);
		if(locator != null) {
			addLocatorLabel(c, Messages.getString("TCFDeviceLocatorPreferencePage.labelUSBDiscovery")); //$NON-NLS-1$
			usbLocatorSettingsHolder = new DeviceLocatorPreferenceProviderComposite(c, SWT.NONE, locator, locator.getAdapter(IDeviceLocatorPreferenceProvider.class));
			LayoutUtils.createIndented(c).applyTo(usbLocatorSettingsHolder);
		}		  
		
		locator = findLocator(TCFDeviceLocatorTcpip.class);
		if(locator != null) {
			addLocatorLabel(c, Messages.getString("TCFDeviceLocatorPreferencePage.labelTCPIPDiscovery")); //$NON-NLS-1$
			tcpipLocatorSettingsHolder = new DeviceLocatorPreferenceProviderComposite(c, SWT.NONE,locator, locator.getAdapter(IDeviceLocatorPreferenceProvider.class));
			LayoutUtils.createIndented(c).applyTo(tcpipLocatorSettingsHolder);
		}
		
		locator = findLocator(TCFDeviceLocatorSerial.class);
		if(locator != null) {
			addLocatorLabel(c, Messages.getString("TCFDeviceLocatorPreferencePage.labelSerialPortDiscovery")); //$NON-NLS-1$
			serialLocatorSettingsHolder = new DeviceLocatorPreferenceProviderComposite(c, SWT.NONE,locator, locator.getAdapter(IDeviceLocatorPreferenceProvider.class));
			LayoutUtils.createIndented(c).applyTo(serialLocatorSettingsHolder);
		}
		return c;
	}

	private void addLocatorLabel(Composite c, String text) {
		Label locatorLabel = new Label(c, SWT.WRAP);
		locatorLabel.setText(text);
		locatorLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));
		GridDataFactory.fillDefaults().applyTo(locatorLabel);
	}

	/**
	 * Returns the first managed locator whose class is the given class or a subclass, in the
	 * manager's iteration order, or null when none matches.
	 */
	private IDeviceLocator findLocator(Class<? extends IDeviceLocator> klass) {
		for(ManagedLocator ml : DeviceLocatorManager.instance().locators()) {
			if(klass.isAssignableFrom(ml.locator().getClass())) {
				return ml.locator();
			}
		}
		return null;
	}

	@Override
	public void init(IWorkbench workbench) {
		
	}
	
	@Override
	public boolean performOk() {
		if(usbLocatorSettingsHolder != null) {
			usbLocatorSettingsHolder.applySettings();
		}
		if(tcpipLocatorSettingsHolder != null) {
			tcpipLocatorSettingsHolder.applySettings();
		}
		if(serialLocatorSettingsHolder != null) {
			serialLocatorSettingsHolder.applySettings();
		}
		return true;
	}
	
	@Override
	protected void performApply() {
		// Apply does the same as OK; the returned true is not used here.
		performOk();
	}
	
	@Override
	protected void performDefaults() {
		if(usbLocatorSettingsHolder != null) {
			usbLocatorSettingsHolder.defaultSettings();
		}
		if(tcpipLocatorSettingsHolder != null) {
			tcpipLocatorSettingsHolder.defaultSettings();
		}
		if(serialLocatorSettingsHolder != null) {
			serialLocatorSettingsHolder.defaultSettings();
		}
	}
}
