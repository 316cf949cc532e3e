package com.pelnelio.ide.si8051.tcf.support;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.drivers.core.BaseDriversDetectorHandler;
import com.pelnelio.ide.internal.api.drivers.core.IDriversDetectorHandlerAdapter;

import java.io.IOException;

import org.eclipse.core.runtime.IPath;

public abstract class BaseVCPDriversDetector extends BaseDriversDetectorHandler implements IDriversDetectorHandlerAdapter {

	/*
	 * As each OS will check the drivers differently, do not implement a general
	 * way to obtain the check of the drivers as parameter of an abstract class
	 * method. Use an abstract method instead.
	 */
	protected abstract boolean isInstalled();

	@Override
	public boolean checkInstallation() {
		// A set check-installed preference returns true at once, without running the OS-specific
		// check.
		if (getCheckInstalledPreference() == true) {
			return true;
		} else {
			return isInstalled();
		}
	}

	/**
	 * Returns null when the dev-mode path cannot be found, so callers must handle null.
	 */
	public IPath getInstallerLocation() {
		IPath location;

		if (DevModeUtils.isPlatformPDELaunch()) {
			try {
				// In a PDE launch the installers come from the workspace feature project, under
				// installers/<OS folder>.
				location = DevModeUtils.getProjectMap().get("com.pelnelio.ide.si8051.tcf.support-feature"); //$NON-NLS-1$
				if (location == null) {
					Activator.reporter.logError("Could not get VCP installer path for dev mode"); //$NON-NLS-1$
					return null;
				}
				location = location.append("installers").append(getDevOSInstallerFolder()); //$NON-NLS-1$
			}
			catch (IOException e) {
				Activator.reporter.logError("Could not get VCP installer path for dev mode", e); //$NON-NLS-1$
				return null;
			}
		}
		else {
			// In an installed product the file sits under installers with no OS folder; the dev
			// layout adds one.
			location = DevUtils.getInstallPath().append("installers/"); //$NON-NLS-1$
		}
		// On Linux this gives <install>/installers/CP210x_VCP, or
		// <feature>/installers/linux/CP210x_VCP in dev mode.
		return location.append(getOSInstallerFileName());
	}

	protected abstract String getOSInstallerFileName();
	protected abstract String getDevOSInstallerFolder();

	public String getLabel() {
		return "CP210x VCP USB Drivers"; //$NON-NLS-1$
	}

}
