/*
 * Contract for asking a yes/no question identified by plugin id and code.
 */
package com.pelnelio.ide.internal.api.platform.core;

import org.eclipse.core.runtime.CoreException;

public interface IConfirmationHandler {
	boolean askYesNo(String pluginId, int code, String message) throws CoreException;
}
