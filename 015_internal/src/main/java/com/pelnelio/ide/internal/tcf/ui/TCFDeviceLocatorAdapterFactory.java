/*
 * Provides the preference UI for TCF device locators through adapters. The preference provider
 * adapter creates one site per locator. Each site remembers that locator's refresh-interval token,
 * offers the token's default as its defaults, and builds a label plus a combo of refresh
 * intervals. Settings move both ways through a token map: writeSettings selects the stored
 * interval in the combo, and readSettings stores the combo's selection back. A separate redirect
 * adapter gives the preference page id for a locator.
 */
package com.pelnelio.ide.internal.tcf.ui;

import com.pelnelio.foundation.device.DeviceTokenMap;
import com.pelnelio.foundation.device.locator.IDeviceLocator;
import com.pelnelio.foundation.device.ui.preference.IDeviceLocatorPreferenceProvider;
import com.pelnelio.foundation.device.ui.preference.IDeviceLocatorPreferenceRedirect;
import com.pelnelio.foundation.device.ui.preference.IPreferenceProviderSite;
import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.tcf.agent.detection.BaseTCFDeviceLocator;
import com.pelnelio.ide.internal.tcf.agent.detection.TCFDeviceLocatorTokens;
import com.pelnelio.ide.internal.tcf.ui.internationalization.Messages;

import java.util.Arrays;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class TCFDeviceLocatorAdapterFactory implements IAdapterFactory {
	static class TCFProviderSite implements IPreferenceProviderSite {
		/**
		 * Holds only the refresh token, mapped to its own default value.
		 */
		private DeviceTokenMap defaults;
		private ComboViewer refreshIntervalCombo;
		private TCFDeviceLocatorTokens refreshToken;

		/**
		 * The locator must be a BaseTCFDeviceLocator; the provider below casts it without a check.
		 */
		public TCFProviderSite(BaseTCFDeviceLocator locator) {
			this.refreshToken = locator.getRefreshToken();
			this.defaults = new DeviceTokenMap();
			this.defaults.set(refreshToken,refreshToken.defaultValue());
		}

		@Override
		public DeviceTokenMap defaults() {
			return defaults;
		}

		@Override
		public boolean isControlCreated() {
			// Also false once the combo's widget is disposed, so a site whose page was closed
			// reports no control.
			return refreshIntervalCombo != null && ! refreshIntervalCombo.getControl().isDisposed();
		}

		@Override
		public void createControl(Composite parent, int style) {
			Composite comp = new Composite(parent, SWT.NONE);
			GridLayoutFactory.fillDefaults().numColumns(2).applyTo(comp);

			Label l = new Label(comp, SWT.NONE);
			l.setText(Messages.getString("TCFDeviceLocatorAdapterFactory.labelRefreshInterval")); //$NON-NLS-1$
			
			GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(l);
			refreshIntervalCombo = new ComboViewer(comp);
			GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(refreshIntervalCombo.getControl());
			
			refreshIntervalCombo.setLabelProvider(new LabelProvider(){
				@Override
				public String getText(Object element) {
					// Both 0 and -1 display as "Never"; every other interval shows its number as
					// text.
					if(element == Integer.valueOf(0) || element == Integer.valueOf(-1)) {
						return "Never";
					} else {
						return super.getText(element);
					}
				}
				
			});
			refreshIntervalCombo.setContentProvider(new ArrayContentProvider());
			
			// A development launch gets the list with the extra short intervals 1 and 10;
			// otherwise 5 and 15 are the shortest offered.
			if( DevUtils.isPlatformPDELaunch() ) { 
				refreshIntervalCombo.setInput(Arrays.asList(REFRESH_INTERVALS_DEV));
			} else {
				refreshIntervalCombo.setInput(Arrays.asList(REFRESH_INTERVALS));
			}
		}

		@Override
		public void writeSettings(DeviceTokenMap settings) {
			// If no interval is stored, the token's default is selected instead.
			Integer interval = (Integer) settings.get(refreshToken, refreshToken.defaultValue());
			refreshIntervalCombo.setSelection(new StructuredSelection(interval));
		}

		@Override
		public IStatus validate() {
			return null;
		}

		@Override
		public void readSettings(DeviceTokenMap settings) {
			// Stores the first selected element, or null when nothing is selected; createControl
			// must have run first.
			settings.set(refreshToken,((IStructuredSelection)refreshIntervalCombo.getSelection()).getFirstElement());
		}

	}

	/**
	 * Refresh intervals offered in the combo; 0 is shown as "Never"
	 */
	public static final Integer [] REFRESH_INTERVALS_DEV =  new Integer[]{1, 5, 10, 30, 60,
																				0};
	public static final Integer [] REFRESH_INTERVALS =  new Integer[]{5, 15, 30, 60,
																				0};
	
	
	@Override
	public Class[] getAdapterList() {
		return new Class[]{IDeviceLocatorPreferenceProvider.class};
	}

	@Override
	public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
		if(adapterType == IDeviceLocatorPreferenceProvider.class) {
			// A new provider is created on each request, and each provider makes a fresh site per
			// locator, so pages share no UI state.
			return new PreferenceProvider();
		}
		
		if(adapterType == IDeviceLocatorPreferenceRedirect.class) {
			return new PreferenceRedirect();
		}

		return null;
	}

	static class PreferenceProvider implements IDeviceLocatorPreferenceProvider {

		@Override
		public IPreferenceProviderSite createPreferenceSite(
				IDeviceLocator locator) {
			return new TCFProviderSite((BaseTCFDeviceLocator)locator);
		}
	}
	
	static class PreferenceRedirect implements IDeviceLocatorPreferenceRedirect {
		@Override
		public String getPreferencePageId(IDeviceLocator locator) {
			return "com.pelnelio.ide.tcf.ui.tcfDeviceLocator"; //$NON-NLS-1$
		}
	}
}
