package com.pelnelio.ide.internal.api.platform.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * Presents messages and questions to the user from core code, on the UI thread whatever thread
 * calls. As the debug status handler registered for the confirmation codes, it asks the question
 * of a status yes/no for ConfirmationHandler.askYesNo.
 */
public class StudioStatusPresenter implements IStatusHandler {

	/**
	 * Shows a message dialog and blocks until it is closed.
	 *
	 * @param kind a MessageDialog kind (MessageDialog.ERROR, WARNING, INFORMATION...)
	 */
	public static void showMessageDialog(final int kind, final String title, final String msg) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog.open(kind, Display.getDefault().getActiveShell(), title, msg, SWT.NONE);
			}
		});
	}

	/**
	 * Asks the status message as a yes/no question; the source, if any, is the dialog title.
	 *
	 * @return Boolean.TRUE for yes, Boolean.FALSE for no
	 */
	@Override
	public Object handleStatus(final IStatus status, Object source) throws CoreException {
		final String title = source != null ? source.toString() : "Confirm";
		final boolean[] answer = new boolean[1];
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				answer[0] = MessageDialog.openQuestion(Display.getDefault().getActiveShell(), title, status.getMessage());
			}
		});
		return Boolean.valueOf(answer[0]);
	}
}
