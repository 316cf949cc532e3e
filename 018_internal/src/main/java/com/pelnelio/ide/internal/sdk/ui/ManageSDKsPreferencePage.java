/*
 * Preference page for managing SDKs, built on the generic manager page for the global SDK manager
 * and filled with an SDKManagementComposite.
 */
package com.pelnelio.ide.internal.sdk.ui;

import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.ISDKManager;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.ui.BaseManagerComposite;
import com.pelnelio.ide.internal.api.ui.BaseManagerPreferencePage;
import com.pelnelio.ide.internal.api.ui.IManagerPreferencePage;
import com.pelnelio.ide.internal.api.ui.SLSUIConstants;
import com.pelnelio.ide.internal.sdk.ui.internationalization.Messages;

import org.eclipse.swt.widgets.Composite;

public class ManageSDKsPreferencePage
		extends
		BaseManagerPreferencePage<ISDKDescriptor, ISDK, ISDKManager> implements
		IManagerPreferencePage<ISDKDescriptor> {

	public static final String TITLE = SLSUIConstants.PREF_LABEL_MANAGE_SDKS;

	public ManageSDKsPreferencePage() {
		super(SDK.manager());
		// Hides the Restore Defaults and Apply buttons.
		noDefaultAndApplyButton();
		setTitle(TITLE);
		// Activator.getDefault is set only between the bundle's start and stop, so the page must
		// be built while the plug-in is active.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription(Messages.getString("ManageSDKsPreferencePage.textCheckSDKAvailable"));
	}

	@Override
	protected BaseManagerComposite<ISDKDescriptor, ISDK> createManagerComposite(
			Composite parent, int style) {
		// Builds a fresh composite on each call and hands it the page's manager.
		return new SDKManagementComposite(parent, style,
				manager);
	}

	@Override
	protected String getHelpContext() {
		return "com.pelnelio.ide.sdk.ui.pref_sdk_mgmt";
	}

}
