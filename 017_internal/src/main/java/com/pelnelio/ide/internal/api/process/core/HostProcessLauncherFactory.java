/*
 * Picks the concrete launcher for the host operating system. Blocking launches use one host
 * launcher on every platform, detached launches split into Windows and all other systems, and
 * admin launches split into Windows, macOS and all other systems.
 */
package com.pelnelio.ide.internal.api.process.core;

import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.process.core.HostProcessLauncher;
import com.pelnelio.ide.internal.process.core.LinuxAdminProcessLauncher;
import com.pelnelio.ide.internal.process.core.MacOSXAdminProcessLauncher;
import com.pelnelio.ide.internal.process.core.UnixDetachedProcessLauncher;
import com.pelnelio.ide.internal.process.core.Win32AdminProcessLauncher;
import com.pelnelio.ide.internal.process.core.Win32DetachedProcessLauncher;

import org.eclipse.core.runtime.CoreException;

public class HostProcessLauncherFactory extends AbstractProcessLauncherFactory {

	@Override
	protected IProcessLauncher doCreateProcessLauncher(ProcessLauncherParameters params) { 
		return new HostProcessLauncher(params);
	}

	@Override
	public IDetachedProcessLauncher createDetachedProcessLauncher(ProcessLauncherParameters params) { 
		if (HostUtils.isWindows())
			return new Win32DetachedProcessLauncher(params);
		else
			return new UnixDetachedProcessLauncher(params);
	}

	@Override
	public IAdminProcessLauncher createAdminProcessLauncher(ProcessLauncherParameters params) 
													throws CoreException { 
		// Windows is tested first, so the macOS check runs only on non-Windows hosts; any
		// remaining system, not only Linux, gets the Linux launcher.
		if (HostUtils.isWindows())
			return new Win32AdminProcessLauncher(params);
		else if (HostUtils.isOSX())
			return new MacOSXAdminProcessLauncher(params);
		else
			return new LinuxAdminProcessLauncher(params);
	}		
}
