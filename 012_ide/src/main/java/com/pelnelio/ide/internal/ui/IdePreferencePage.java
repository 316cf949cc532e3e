/*
 * Contributes a preference page that stores no values. It shows only a wrapping label pointing the
 * user to other pages and attaches a context help ID.
 */
package com.pelnelio.ide.internal.ui;

import com.pelnelio.ide.internal.api.ui.internationalization.Messages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * <p>
 * Preference page that only shows a label helping the user find the preferences he is looking for.
 * 
 */
public class IdePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    public IdePreferencePage() {
        // With nothing to restore or apply, the Restore Defaults and Apply buttons are removed.
        noDefaultAndApplyButton();
    }

    @Override
    public void init(IWorkbench workbench) {
    }

    /**
     * Walks every workbench preference node in pre-order and returns the first whose id equals
     * prefId, or null when none matches.
     */
    protected IPreferenceNode getPrefNode(String prefId) {
        PreferenceManager prefMgr = PlatformUI.getWorkbench().getPreferenceManager();
        for (Object node : prefMgr.getElements(PreferenceManager.PRE_ORDER)) {
            if (((IPreferenceNode) node).getId().equals(prefId)) {
                return (IPreferenceNode) node;
            }
        }
        return null;
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(composite);

        Label info = new Label(composite, SWT.WRAP);
        info.setText(Messages.getString("IdePreferencePage.labelFindPreferences")); //$NON-NLS-1$
        GridDataFactory.fillDefaults().applyTo(info);

        // The help ID is set on the parent, so the whole page area answers the help key.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.pelnelio.ide.ui.pref_studio"); //$NON-NLS-1$
        return info;
    }
}
