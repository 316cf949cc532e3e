/*
 * Offers CP210x VCP driver installation as a setup task: the constructor takes an installer and a
 * detector from the provider, isApplicable asks the detector whether setup is still needed, and
 * invoke runs the installer.
 */
package com.pelnelio.ide.si8051.tcf.support;

import com.pelnelio.ide.internal.api.core.ISetupTask;
import com.pelnelio.ide.internal.api.drivers.core.IDriversDetectorHandlerAdapter;
import com.pelnelio.ide.internal.api.drivers.core.IDriversInstallerHandlerAdapter;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Setup Task to install the CP210x VCP drivers
 */
public class VCPDriversSetupTask implements ISetupTask {
	/**
	 * Installer and detector come from two provider calls, so they are separate objects of the
	 * same host class.
	 */
	IDriversInstallerHandlerAdapter installer;
	IDriversDetectorHandlerAdapter detector;

	public VCPDriversSetupTask() {
		VCPDriversInstallerProvider provider = new VCPDriversInstallerProvider();
		installer = provider.createDriverInstaller();
		detector = provider.createDriverDetector();
	}

	public String getId() {
		return "vcpDriversSetupTask"; //$NON-NLS-1$
	}

	public String getName() {
		return "VCP Drivers"; //$NON-NLS-1$
	}

	public String getLabel() {
		return getName();
	}

	public String getDescription() {
		return "Install CP210x VCP drivers. This is required to use the Capacitive Sense Profiler.";
	}

	public void tryAutoSetup(IProgressMonitor monitor) throws CoreException {
	}

	public boolean isApplicable() {
		// True only when the skip preference is unset and the platform check fails; on Linux,
		// whose check always passes, the task never applies.
		return !detector.getCheckInstalledPreference() && !detector.checkInstallation();
	}

	public void invoke(IProgressMonitor monitor) throws CoreException {
		// A failed install is reported to the caller by throwing its status.
		IStatus status = installer.installDrivers(monitor);
		// A null status or a warning returns normally; only ERROR severity aborts.
		if (status != null && status.getSeverity() == IStatus.ERROR) {
			throw new CoreException(status);
		}
	}

	public int getPriority() {
		return 500;
	}

	public boolean isProvided() {
		return true;
	}
}
