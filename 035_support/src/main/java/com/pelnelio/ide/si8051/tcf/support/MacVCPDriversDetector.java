/*
 * Detects the VCP driver on macOS by looking for its kernel extension files, names the package
 * installer under the installers location, and answers adapter requests only on a macOS host.
 */
package com.pelnelio.ide.si8051.tcf.support;

import com.pelnelio.ide.internal.api.core.HostUtils;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

public class MacVCPDriversDetector extends BaseVCPDriversDetector {

	/**
	 * Relative path that getInstallerLocation appends to the installers folder.
	 */
	private static final String MACOSX_DRIVER_NAME = "CP210x_VCP/CP210x VCP Driver.pkg"; //$NON-NLS-1$
	protected static final String VCP_DRIVER_LOC_x64 = "/System/Library/Extensions/PelneLioUSBDriver64.kext"; //$NON-NLS-1$
	protected static final String VCP_DRIVER_LOC = "/System/Library/Extensions/PelneLioUSBDriver.kext"; //$NON-NLS-1$

	@Override
	protected String getOSInstallerFileName() {
		return MACOSX_DRIVER_NAME;
	}

	@Override
	protected String getDevOSInstallerFolder() {
		return "macosx"; //$NON-NLS-1$
	}

	@Override
	public IStatus installDrivers(IProgressMonitor monitor) {
		return super.installDrivers(monitor);
	}

	@Override
	protected boolean isInstalled() {
		IPath fullPath_x64 = new Path(VCP_DRIVER_LOC_x64);
		IPath fullPath = new Path(VCP_DRIVER_LOC);
		// The driver counts as installed when either kext exists; it is reported absent only when
		// both are missing.
		if ((!fullPath_x64.toFile().exists()) && (!fullPath.toFile().exists())) {
			return false;
		}
		return true;
	}

	@Override
	public Object getAdapter(Class adapter) {
		if (HostUtils.isOSX()) {
			return super.getAdapter(adapter);
		}
		return null;
	}

}
