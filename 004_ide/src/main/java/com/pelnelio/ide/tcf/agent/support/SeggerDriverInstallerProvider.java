/*
 * Supplies Segger driver detection and installation, both handled by WindowsSeggerDetector; on
 * Windows each factory call builds a new instance, and on any other host both return null.
 */
package com.pelnelio.ide.tcf.agent.support;

import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.drivers.core.IDriversDetectorHandlerAdapter;
import com.pelnelio.ide.internal.api.drivers.core.IDriversDetectorProvider;
import com.pelnelio.ide.internal.api.drivers.core.IDriversInstallerHandlerAdapter;

public class SeggerDriverInstallerProvider implements IDriversDetectorProvider {

	@Override
	public IDriversDetectorHandlerAdapter createDriverDetector() {
		IDriversDetectorHandlerAdapter providedDetector = null;

		// Only Windows has a detector
		if ( HostUtils.isWindows() ) {
			providedDetector = new WindowsSeggerDetector();
		}

		return providedDetector;
	}

	/**
	 * Returns a further new instance rather than one shared with createDriverDetector, so callers
	 * get two separate objects.
	 */
	@Override
	public IDriversInstallerHandlerAdapter createDriverInstaller() {
		// Same class does both
		return createDriverDetector();
	}

	@Override
	public String getCurrentBundledVersion() {
		// Read from the constant, so a version is returned even where no detector exists.
		return WindowsSeggerDetector.CURRENT_BUNDLED_VERSION.toString();
	}

}
