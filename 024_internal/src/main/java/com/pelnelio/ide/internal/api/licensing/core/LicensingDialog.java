/*
 * Shows a resizable dialog that states one handler's licensing status next to an icon matching its
 * severity. When the status is not OK and the handler adapts to ILicensingHandlerUIAdapter, that
 * UI is embedded below the message, and it enables or disables the OK button through the container
 * it is given. Pressing OK then runs the handler's licensing operation, and a Cancel button is
 * added only in that case. Without a handler the dialog shows a fixed OK status.
 */
package com.pelnelio.ide.internal.api.licensing.core;

import com.pelnelio.ide.internal.licensing.core.Activator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class LicensingDialog extends TrayDialog {
	private static final String OK_MESSAGE = "Nothing is enabled that requires licensing";
	private static IStatus OK_STATUS = new Status(IStatus.OK, Activator.ID, OK_MESSAGE);
	
	private IStatus status;
	private ILicensingHandlerUIAdapter handlerUI;
	private Button okButton;

	public LicensingDialog(Shell shell, ILicensingHandlerAdapter handler) {
		super(shell);
		
		// Defaults to the OK status, so a null handler still yields a message and never shows
		// handler UI.
		status = OK_STATUS;
		if (handler != null) {
			handlerUI = (ILicensingHandlerUIAdapter) handler.getAdapter(ILicensingHandlerUIAdapter.class);
			status = handler.getLicensingStatus();
		}
	}
	
	@Override
	protected boolean isResizable()
	{
		return true;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		newShell.setText("Licensing Helper");
		PlatformUI.getWorkbench().getHelpSystem().setHelp(newShell, Activator.ID + ".licensingDialog");
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		Composite c = (Composite) super.createDialogArea(parent);
		c.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		
		// A CLabel is used so the status message and its severity image sit side by side.
		CLabel label = new CLabel(c, SWT.NONE);
		GridDataFactory.swtDefaults().grab(true, false).applyTo(label);
		label.setText(status.getMessage());
		label.setImage(findImage());
		
		if (needsHandlerUI()) {
			Composite composite = handlerUI.createComposite(new ILicensingHandlerUIAdapter.ILicensingContainer() {
				
				@Override
				public Composite getParent() {
					return c;
				}
				
				@Override
				public void setCanFinish(final boolean canFinish) {
					// Posted asynchronously because the UI may call this while its composite is
					// being built, before the button bar and okButton exist; the null check covers
					// a run that still comes first.
					getShell().getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							if (okButton != null) {
								okButton.setEnabled(canFinish);
							}
						}
					});
				}
			});
			// The embedded composite fills and grabs spare space in both directions, so it grows
			// with the resizable dialog.
			GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		}
		
		return c;
	}
	
	/**
	 * True only when a UI adapter exists and the status is not OK; the embedded composite, the OK
	 * action and the Cancel button all depend on this same test.
	 */
	private boolean needsHandlerUI() {
		if (handlerUI != null && !status.isOK()) {
			return true;
		}
		
		return false;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Runs the handler's licensing operation only when its UI was shown; otherwise OK
				// just closes the dialog.
				if (needsHandlerUI()) {
					handlerUI.performLicensingOperation();
				}
			}
		});
		// Without handler UI there is nothing to cancel, so only OK is offered.
		if (needsHandlerUI()) {
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		}
	}
	
	@Override
	protected Point getInitialSize() {
		Point initialSize = super.getInitialSize();
		// Widens the computed size to at least 400 pixels: a computed width of 320 becomes 400,
		// while 520 stays; height is unchanged.
		initialSize.x = Math.max(400, initialSize.x);
		return initialSize;
	}
	
	/**
	 * Picks a JFace dialog image by severity, tested from error to info; an OK status or any other
	 * severity gets no image.
	 */
	private Image findImage() {
		if (status.isOK()) {
			return null;
		}
		if (status.matches(IStatus.ERROR)) {
			return JFaceResources.getImage("dialog_message_error_image"); //$NON-NLS-1$ 
		}
		if (status.matches(IStatus.WARNING)) {
			return JFaceResources.getImage("dialog_messasge_warning_image"); //$NON-NLS-1$
		}
		if (status.matches(IStatus.INFO)) {
			return JFaceResources.getImage("dialog_messasge_info_image"); //$NON-NLS-1$
		}
		return null;
	}
}
