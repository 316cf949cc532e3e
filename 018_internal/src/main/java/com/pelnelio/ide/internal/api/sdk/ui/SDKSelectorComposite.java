/*
 * Specializes the generic selector widget for SDKs: it is bound to the global SDK manager and
 * supplies the preference page id for managing SDKs, an SDKLabelProvider for entries, and
 * localized texts for the entity label and the manage link.
 */
package com.pelnelio.ide.internal.api.sdk.ui;

import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.ISDKManagerListener;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.ui.BaseSelectorComposite;
import com.pelnelio.ide.internal.sdk.ui.internationalization.Messages;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Composite;

public class SDKSelectorComposite
        extends
        BaseSelectorComposite<ISDKDescriptor, ISDK, ISDKManagerListener, ISDKSelectorListener> {

    public SDKSelectorComposite(Composite parent, int style) {
        super(parent, style, SDK.manager());

    }

    @Override
    protected String getPreferencePageId() {
        return "com.pelnelio.ide.ui.ManageSDKsPreferencePage";
    }

    @Override
    protected ILabelProvider createLabelProvider() {
        // Creates a new provider on each call; it registers with the SDK manager on creation and
        // unregisters only on dispose.
        return new SDKLabelProvider();
    }

    @Override
    protected String getEntityLabel() {
        return Messages.getString("SDKSelectorComposite.labelSDK");
    }

    @Override
    protected String getManagePrefsLinkLabel() {
        return Messages.getString("SDKSelectorComposite.linkManageSDK");
    }

}
