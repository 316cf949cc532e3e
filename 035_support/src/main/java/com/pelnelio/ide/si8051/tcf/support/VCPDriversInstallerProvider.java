/*
 * Chooses the detector class for the host, testing Windows first, then macOS, and treating any
 * other host as Linux; each call builds a new instance.
 */
package com.pelnelio.ide.si8051.tcf.support;

import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.drivers.core.IDriversDetectorHandlerAdapter;
import com.pelnelio.ide.internal.api.drivers.core.IDriversDetectorProvider;
import com.pelnelio.ide.internal.api.drivers.core.IDriversInstallerHandlerAdapter;

public class VCPDriversInstallerProvider implements IDriversDetectorProvider {

	public IDriversInstallerHandlerAdapter createDriverInstaller() {
		// The installer is simply another detector object, because the detector type also serves
		// as an installer adapter.
		return createDriverDetector();
	}

	public IDriversDetectorHandlerAdapter createDriverDetector() {
		if (HostUtils.isWindows()) {
			return new WindowsVCPDriversDetector();
		} else if (HostUtils.isOSX()) {
			return new MacVCPDriversDetector();
		} else {
			return new LinuxVCPDriversDetector();
		}
	}
}
