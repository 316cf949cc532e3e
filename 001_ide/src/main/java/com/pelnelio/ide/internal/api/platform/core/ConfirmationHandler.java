/*
 * Asks the user a yes/no question by raising a warning status to the debug status handler
 * registered for it. It answers yes when there is no message or no handler.
 */
package com.pelnelio.ide.internal.api.platform.core;

import com.pelnelio.ide.internal.platform.core.Activator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IStatusHandler;

public class ConfirmationHandler implements IConfirmationHandler {
	@Override
	public boolean askYesNo(String pluginId, int code, String message) throws CoreException {
		if (message == null) {
			return true;
		}
		IStatus status = new Status(IStatus.WARNING, pluginId, code, message, null);
		IStatusHandler handler = DebugPlugin.getDefault().getStatusHandler(status);
		if (handler != null) {
			// Only an explicit Boolean.FALSE means no; null or any other result counts as yes.
			return !Boolean.FALSE.equals(handler.handleStatus(status, null));
		} else {
			Activator.reporter.logWarning("No IStatusHandler handles: " + status);
		}
		return true;
	}
}
