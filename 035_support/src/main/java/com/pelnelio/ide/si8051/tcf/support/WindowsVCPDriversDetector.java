/*
 * Windows VCP driver detector that picks the 64- or 32-bit installer, records a preference after a
 * successful install, and rewrites installer exit codes into statuses with hex messages; it adapts
 * only on a Windows host.
 */
package com.pelnelio.ide.si8051.tcf.support;

import com.pelnelio.ide.internal.api.core.HostUtils;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class WindowsVCPDriversDetector extends BaseVCPDriversDetector {

	private static final String WIN32_DRIVER_x64 = "CP210x_VCP/CP210xVCPInstaller_x64.exe"; //$NON-NLS-1$
	private static final String WIN32_DRIVER_x86 = "CP210x_VCP/CP210xVCPInstaller_x86.exe"; //$NON-NLS-1$
	private static final String SILABSER_REG_KEY = "SYSTEM\\CurrentControlSet\\services\\silabser"; //$NON-NLS-1$

	/**
	 * Static, so each new detector overwrites it with the current SystemRoot path, or null when
	 * that variable is missing.
	 */
	private static IPath systemRoot;

	public WindowsVCPDriversDetector() {
		String root = System.getenv("SystemRoot"); //$NON-NLS-1$
		systemRoot = root == null ? null : new Path(root);
	}

	@Override
	protected String getOSInstallerFileName() {
		if (HostUtils.WindowsIsx64())
			return WIN32_DRIVER_x64;
		return WIN32_DRIVER_x86;
	}

	@Override
	protected String getDevOSInstallerFolder() {
		return "win32"; //$NON-NLS-1$
	}

	@Override
	public IStatus installDrivers(IProgressMonitor monitor) {
		IStatus status = super.installDrivers(monitor);
		if (status.isOK()) {
			// Marks the drivers as installed, which is the only way checkInstallation returns true
			// on Windows, since isInstalled is always false.
			setCheckInstalledPreference();
		}
		return status;
	}

	@Override
	protected boolean isInstalled() {
		return false;
	}

	protected static boolean checkRegistry()
	{
		try {
			String driverLoc = Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, SILABSER_REG_KEY, "ImagePath"); //$NON-NLS-1$

			IPath driverPath = systemRoot.append(driverLoc);

			return driverPath.toFile().exists();
		}
		catch (Exception e) {
		}
		return false;
	}


	@Override
	public IStatus checkErrorCodes(IStatus status, int code) {
		int checkedCode = code;
		// Codes with neither the top bit nor any of bits 16 to 23 set are passed on as 0; for
		// example 0x00000100 becomes 0, while 0x00020000 is kept.
		if ((code & 0x80ff0000) == 0) /* Only codes with one of these bits set count as errors */
			checkedCode = 0;

		status = super.checkErrorCodes(status, checkedCode);

		// Each occurrence of the code's decimal text becomes its hex form, for example 256 becomes
		// 0x100; the new Status carries over only severity, plug-in id and message.
		String message = status.getMessage().replaceAll(MessageFormat.format("{0}", code), MessageFormat.format("0x{0}", Integer.toHexString(code)));
		status = new Status(status.getSeverity(), status.getPlugin(), message);

		return status;
	}


	@Override
	public Object getAdapter(Class adapter) {
		if (HostUtils.isWindows()) {
			return super.getAdapter(adapter);
		}
		return null;
	}

}
