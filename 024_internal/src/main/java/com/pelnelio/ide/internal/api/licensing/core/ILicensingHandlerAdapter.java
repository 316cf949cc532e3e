/*
 * Describes one licensable item: its licensing status, menu label, applicability, installation
 * path, and further adapters through getAdapter.
 */
package com.pelnelio.ide.internal.api.licensing.core;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

public interface ILicensingHandlerAdapter extends IAdaptable {
	IStatus getLicensingStatus();
	String getLabel();

	boolean isApplicable();
	IPath getInstallationPath();
}
