/*
 * Turns a message, an exception or a status into one IStatus and shows it in a modal dialog. The
 * calls run logAndShow to show, then showMessage, then createStatus, then doShow. Along the way,
 * an InvocationTargetException is unwrapped, a CoreException's own status is reused, and an empty
 * message is filled from the cause chain or a placeholder. Because showMessage always passes a
 * null message, doShow's message-filling branch takes the text from the status itself.
 */
package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.core.TextUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

public class StatusReporterUI extends StatusReporter {

	public static final String MISSING_MESSAGE_PLACEHOLDER = "Internal error";
	public static final String MULTIPLE_MESSAGE_PLACEHOLDER = "Multiple problems have occurred";

	public StatusReporterUI(Bundle bundle) {
		super(bundle);
	}

	/**
	 * A CoreException with an empty message gives back its status unchanged, unless that status is
	 * a real multi-status or has an empty message but a nested exception with a message. In those
	 * cases the nested exception supplies the text and becomes the status's exception.
	 */
	private IStatus createStatus(int severity, String mainMessage, Throwable exception) {
		if (exception instanceof InvocationTargetException) {
			exception = exception.getCause();
		}
		if (TextUtils.isEmpty(mainMessage) && exception instanceof CoreException) {
			IStatus status = ((CoreException) exception).getStatus();
			// Cleared so that, when the nested exception has no message, the rebuilt status
			// carries no exception.
			exception = null;
			if (!TextUtils.isEmpty(status.getMessage())) {
				if (isRealMultiStatus(status)) {
					mainMessage = MULTIPLE_MESSAGE_PLACEHOLDER;
				} else {
					return status;
				}
			}
			if (status.getException() != null && status.getException().getMessage() != null) {
				mainMessage = status.getException().getMessage();
				exception = status.getException();
				if (exception instanceof InvocationTargetException) {
					exception = exception.getCause();
				}
			} else {
				return status;
			}
		}
		if (TextUtils.isEmpty(mainMessage)) {
			Throwable base = exception;
			// Finds the first message in the cause chain. For example, a wrapper with a null
			// message caused by an exception with "disk full" yields "disk full".
			while (base != null && TextUtils.isEmpty(base.getMessage())) {
				base = base.getCause();
			}
			if (base != null && !TextUtils.isEmpty(base.getMessage())) {
				mainMessage = base.getMessage();
			} else {
				mainMessage = MISSING_MESSAGE_PLACEHOLDER;
			}
		}
		return new Status(severity, bundleId, 0, mainMessage, exception);
	}

	@Override
	protected void doShow(String message, IStatus reportedStatus) {
		// Under JUnit no dialog is opened, so tests never block on one.
		if (DevModeUtils.isJUnitRunning()) {
			return;
		}
		if (reportedStatus == null && message == null) {
			return;
		}
		if (TextUtils.isEmpty(message)) {
			if (TextUtils.isEmpty(reportedStatus.getMessage())) {
				if (!reportedStatus.isMultiStatus()) {
					Throwable t = reportedStatus.getException();
					while (t != null && TextUtils.isEmpty(t.getMessage())) {
						t = t.getCause();
					}
					if (t != null && !TextUtils.isEmpty(t.getMessage())) {
						message = t.getMessage();
						// When the message comes from the last exception in the chain, no details
						// remain and a plain error box is shown. Otherwise the remaining cause
						// becomes the details status.
						if (t.getCause() == null) {
							reportedStatus = null;
						} else {
							reportedStatus = new Status(IStatus.ERROR, bundleId, null, t.getCause());
						}
					}
				} else {
					message = MULTIPLE_MESSAGE_PLACEHOLDER;
				}
			}
			// Drops a single status whose text equals the dialog message, so the same text does
			// not appear twice.
			if (reportedStatus != null && message != null && message.equals(reportedStatus.getMessage()) && !reportedStatus.isMultiStatus()) {
				reportedStatus = null;
			}
		}
		final String mainMessage = message;
		final IStatus status = reportedStatus;
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				String title = "Error";
				if (status == null) {
					MessageDialog.openError(null, title, mainMessage);
					return;
				}
				// Any severity that does not match ERROR, such as WARNING, gets the "Information"
				// title.
				if (!status.matches(IStatus.ERROR)) {
					title = "Information";
				}
				ErrorDialog dialog = new ErrorDialog(null, title, mainMessage, status, -1);
				dialog.setBlockOnOpen(true);
				dialog.open();
			}
		};
		// Runs directly on a UI thread. Otherwise syncExec holds the caller until the modal dialog
		// closes.
		if (Display.getCurrent() != null) {
			runnable.run();
		} else {
			Display.getDefault().syncExec(runnable);
		}

	}

	public void show(IStatus status) {
		// A real multi-status is wrapped in a CoreException with no message, so showMessage keeps
		// all its children.
		if (isRealMultiStatus(status)) {
			showMessage(status.getSeverity(), null, new CoreException(status));
		} else {
			String mainMessage;
			Throwable exception;
			if (!TextUtils.isEmpty(status.getMessage())) {
				mainMessage = status.getMessage();
				exception = status.getException();
			} else {
				mainMessage = status.getMessage();
				exception = status.getException();
			}
			showMessage(status.getSeverity(), mainMessage, exception);
		}
	}

	public void showMessage(int severity, String mainMessage, Throwable exception) {
		IStatus status = null;
		// With no message, the text comes from the exception or from its CoreException status. A
		// single status is then dropped so createStatus rebuilds it, while a multi-status is kept
		// and shown as it is.
		if (TextUtils.isEmpty(mainMessage) && exception != null) {
			if (exception instanceof CoreException) {
				status = ((CoreException) exception).getStatus();
				if (!status.isMultiStatus()) {
					if (!TextUtils.isEmpty(status.getMessage())) {
						mainMessage = status.getMessage();
						exception = status.getException();
						status = null;
					} else if (status.getException() != null) {
						exception = status.getException().getCause();
						mainMessage = status.getException().getMessage();
						status = null;
					}
				}
			} else if (!TextUtils.isEmpty(exception.getMessage())) {
				mainMessage = exception.getMessage();
				exception = exception.getCause();
				status = null;
			}
		} else if (TextUtils.isEmpty(mainMessage) && exception instanceof CoreException) {
			status = ((CoreException) exception).getStatus();
			if (!isRealMultiStatus(status)) {
				if (TextUtils.isEmpty(status.getMessage()) && status.getException() != null) {
					exception = status.getException();
					status = null;
				}
			}
		}
		if (status == null) {
			status = createStatus(severity, mainMessage, exception);
		}
		doShow(null, status);
	}

	public void showError(String mainMessage, Throwable exception) {
		showMessage(IStatus.ERROR, mainMessage, exception);
	}

	public void logAndShow(IStatus status) {
		// CANCEL statuses are neither logged nor shown.
		if (status.getSeverity() == IStatus.CANCEL) {
			return;
		} else {
			log(status);
			show(status);
		}
	}

	public void logAndShowError(String mainMessage, Throwable exception) {
		logError(mainMessage, exception);
		showError(mainMessage, exception);
	}

}
