package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.internal.core.Activator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Creates statuses for a bundle and writes them to its log. Before the bundle is known (or
 * outside a running platform) the log goes to the error stream. Showing statuses to the user is
 * left to subclasses ({@link #doShow(String, IStatus)}).
 */
public class StatusReporter {

	protected final Bundle bundle;
	protected final String bundleId;

	public StatusReporter(Bundle bundle) {
		this.bundle = bundle;
		this.bundleId = bundle != null ? bundle.getSymbolicName() : Activator.ID;
	}

	public void log(IStatus status) {
		if (status == null) {
			return;
		}
		ILog log = null;
		if (bundle != null && Platform.isRunning()) {
			try {
				log = Platform.getLog(bundle);
			} catch (RuntimeException e) {
				// fall back to the error stream
			}
		}
		if (log != null) {
			log.log(status);
		} else {
			System.err.println(StatusUtils.statusToString(status));
			if (status.getException() != null) {
				status.getException().printStackTrace();
			}
		}
	}

	public void logError(String message) {
		log(newErrorStatus(message, null));
	}

	public void logError(String message, Throwable t) {
		log(newErrorStatus(message, t));
	}

	public void logWarning(String message) {
		log(newWarningStatus(message, null));
	}

	public void logWarning(String message, Throwable t) {
		log(newWarningStatus(message, t));
	}

	public void logInfo(String message) {
		log(newInfoStatus(message, null));
	}

	public void logInfo(String message, Throwable t) {
		log(newInfoStatus(message, t));
	}

	public void logException(Throwable t) {
		log(newErrorStatus(null, t));
	}

	public CoreException newCoreException(String message) {
		return new CoreException(newErrorStatus(message, null));
	}

	public CoreException newCoreException(String message, Throwable t) {
		return new CoreException(newErrorStatus(message, t));
	}

	public IStatus newErrorStatus(String message) {
		return newStatus(IStatus.ERROR, message, null);
	}

	public IStatus newErrorStatus(String message, Throwable t) {
		return newStatus(IStatus.ERROR, message, t);
	}

	public IStatus newWarningStatus(String message) {
		return newStatus(IStatus.WARNING, message, null);
	}

	public IStatus newWarningStatus(String message, Throwable t) {
		return newStatus(IStatus.WARNING, message, t);
	}

	public IStatus newInfoStatus(String message) {
		return newStatus(IStatus.INFO, message, null);
	}

	public IStatus newInfoStatus(String message, Throwable t) {
		return newStatus(IStatus.INFO, message, t);
	}

	/**
	 * A status of this bundle. Without a message, the exception's message (or its class name)
	 * is used.
	 */
	public IStatus newStatus(int severity, String message, Throwable t) {
		if (message == null && t != null) {
			message = t.getMessage() != null ? t.getMessage() : t.getClass().getName();
		}
		return new Status(severity, bundleId, 0, message, t);
	}

	/**
	 * Strips multistatus wrappers that hold a single child, so the status that matters is on
	 * top.
	 */
	public IStatus simplifyStatus(IStatus status) {
		while (status != null && status.isMultiStatus() && status.getChildren().length == 1) {
			status = status.getChildren()[0];
		}
		return status;
	}

	/**
	 * Whether the status is a multistatus holding more than one child.
	 */
	protected boolean isRealMultiStatus(IStatus status) {
		return status != null && status.isMultiStatus() && status.getChildren().length > 1;
	}

	/**
	 * Shows the status to the user. The core has no user interface, so nothing is shown here;
	 * the UI reporter opens a dialog.
	 */
	protected void doShow(String message, IStatus status) {
	}
}
