/*
 * Two-column composite that shows a status severity icon next to a wrapping message label and
 * relays out its shell whenever the status changes.
 */
package com.pelnelio.ide.internal.api.ui.custom;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A composite that can show a status message with e.g. information
 */
public class StatusLineArea extends Composite {
	private Label statusImage;
	private Label statusText;

	public StatusLineArea(Composite parent) {
		super(parent, SWT.NONE);

		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).applyTo(this);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(this);

		statusImage = new Label(this, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(statusImage);

		statusText = new Label(this, SWT.WRAP);
		// The text label grabs the extra width, so wrapped messages use the space left after the
		// icon.
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(statusText);
	}

	/**
	 * Maps severity to the standard JFace dialog message images; OK and any severity other than
	 * error, warning or info, such as CANCEL, get no image.
	 */
	private Image findImage(IStatus status) {
		if (status.isOK())
			return null;
		if (status.matches(IStatus.ERROR)) {
			return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR);
		} else if (status.matches(IStatus.WARNING)) {
			return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING);
		} else if (status.matches(IStatus.INFO)) {
			return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_INFO);
		}
		return null;
	}

	public void updateStatus(IStatus status) {
		statusImage.setImage(findImage(status));
		// An OK status clears the text even if it carries a message; a CANCEL status shows its
		// message without an icon.
		statusText.setText(status.isOK() ? "" : status.getMessage());
		
		// resize the shell as the size of the content has likely changed
		getShell().layout(true, true);
	}

}
