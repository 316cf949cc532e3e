/*
 * Linux VCP driver detector that gives the Linux installer names and acts as an adapter only on a
 * Linux host.
 */
package com.pelnelio.ide.si8051.tcf.support;

import com.pelnelio.ide.internal.api.core.HostUtils;

public class LinuxVCPDriversDetector extends BaseVCPDriversDetector {

	private static final String LINUX_DRIVER_NAME = "CP210x_VCP"; //$NON-NLS-1$

	@Override
	protected String getOSInstallerFileName() {
		return LINUX_DRIVER_NAME;
	}

	@Override
	protected String getDevOSInstallerFolder() {
		return "linux"; //$NON-NLS-1$
	}

	@Override
	protected boolean isInstalled() {
		// Reported as installed, so checkInstallation returns true on Linux whatever the
		// preference holds.
		return true;
	}

	@Override
	public Object getAdapter(Class adapter) {
		if (HostUtils.isLinux()) {
			return super.getAdapter(adapter);
		}
		return null;
	}

}
