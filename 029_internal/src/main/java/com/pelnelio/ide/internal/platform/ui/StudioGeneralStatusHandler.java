package com.pelnelio.ide.internal.platform.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Handle an IStatus received by the standard interface DebugPlugin.getSimpleInstance().displayStatus() of the Eclipse
 * platform. The status is shown in an error, warning or information dialog according to its severity; the source
 * is used as the dialog title. See IStatusHandler for details on how these are implemented.
 * 
 *
 */
public class StudioGeneralStatusHandler implements IStatusHandler {
	@Override
	public Object handleStatus(final IStatus status, Object source) throws CoreException {
		// A null source becomes the default title, so the check below only ends early on a null
		// status.
		if (source == null) {
			source = "IDE";
		}

		if (status == null || source == null) {
			return null;
		}

		final String title_f = source.toString();

		// syncExec blocks the caller until the dialog is closed and runs it on the display thread
		// whatever thread reported the status.
		Display.getDefault().syncExec(
				new Runnable() {
					@Override
					public void run() {
						if (status.getSeverity() == IStatus.ERROR) {
							MessageDialog.openError(Display.getDefault().getActiveShell(), title_f, status.getMessage());
						} else if (status.getSeverity() == IStatus.WARNING) {
							MessageDialog.openWarning(Display.getDefault().getActiveShell(), title_f, status.getMessage());
						} else if (status.getSeverity() == IStatus.INFO) {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), title_f, status.getMessage());
						}
					}
				});

		return null;
	}
}
