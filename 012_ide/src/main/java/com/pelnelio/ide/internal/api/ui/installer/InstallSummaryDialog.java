/*
 * Resizable dialog that summarises pending installer changes in three panes stacked in a vertical
 * sash: units to update, to install and to remove, each grouped per profile. The maps are read
 * from the CoreInstaller when the dialog area is built, and the agent is passed to each pane for
 * label lookups.
 */
package com.pelnelio.ide.internal.api.ui.installer;

import com.pelnelio.ide.internal.api.installer.core.CoreInstaller;
import com.pelnelio.ide.internal.api.ui.LayoutUtils;

import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class InstallSummaryDialog extends Dialog {

    private String title;
    private CoreInstaller installer;

    private IProvisioningAgent agent;

    /**
     * title becomes the shell text; installer supplies the three change maps when the dialog area
     * is created.
     */
    public InstallSummaryDialog(Shell parentShell, String title, CoreInstaller installer, IProvisioningAgent agent) {
        super(parentShell);
        this.title = title;
        this.installer = installer;
        this.agent = agent;
    }

    @Override
    protected Point getInitialSize() {
        Point pt = super.getInitialSize();
        // Caps the computed size at a third of the display width and half its height; on a
        // 1920x1080 display a 900x700 request becomes 640x540.
        pt.x = Math.min(getShell().getDisplay().getBounds().width / 3, pt.x);
        pt.y = Math.min(getShell().getDisplay().getBounds().height / 2, pt.y);
        return pt;
    }

    @Override
    protected int getShellStyle() {
        // Adds resize to the default dialog shell style, so the sash panes can be enlarged.
        return super.getShellStyle() | SWT.RESIZE;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        GridLayoutFactory.fillDefaults().margins(6, 6).applyTo(composite);

        CLabel label = new CLabel(composite, SWT.WRAP);

        label.setText(com.pelnelio.ide.internal.api.ui.internationalization.Messages.getString("InstallSummaryDialog.labelInstallationChanges")); //$NON-NLS-1$
        // The system information icon marks the heading as informational.
        label.setImage(parent.getDisplay().getSystemImage(SWT.ICON_INFORMATION));

        GridDataFactory.fillDefaults().grab(true, false).indent(6, 6).applyTo(label);

        // Each summary pane is a child of the sash, which gives the panes adjustable heights and
        // stacks them in creation order.
        SashForm sash = new SashForm(composite, SWT.VERTICAL | SWT.SMOOTH);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(sash);

        LayoutUtils.addSpacer(composite, 0.5);

        // composite listing the IUs to be updated
        InstallSummaryComposite toUpdate = new InstallSummaryComposite(sash, agent, com.pelnelio.ide.internal.api.ui.internationalization.Messages
                .getString("InstallSummaryDialog.labelFeatureUpdate")); //$NON-NLS-1$
        toUpdate.setProfileToIUs(installer.getProfileUpdateIUs());

        InstallSummaryComposite toInstall = new InstallSummaryComposite(sash, agent, com.pelnelio.ide.internal.api.ui.internationalization.Messages
                .getString("InstallSummaryDialog.labelFeatureInstalled")); //$NON-NLS-1$
        toInstall.setProfileToIUs(installer.getProfileInstallIUs());

        InstallSummaryComposite toRemove = new InstallSummaryComposite(sash, agent, com.pelnelio.ide.internal.api.ui.internationalization.Messages
                .getString("InstallSummaryDialog.labelFeatureRemoved")); //$NON-NLS-1$
        toRemove.setProfileToIUs(installer.getProfileRemoveIUs());

        LayoutUtils.addSpacer(composite, 0.5);

        return composite;
    }

}
