/*
 * Setup task that installs or updates the Segger J-Link drivers through the provider's installer
 * and detector. It applies only when the detector finds no acceptable driver, and invoke runs the
 * installer and then records the installed preference.
 */
package com.pelnelio.ide.tcf.agent.support;

import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.core.ISetupTask;
import com.pelnelio.ide.internal.api.drivers.core.IDriversDetectorHandlerAdapter;
import com.pelnelio.ide.internal.api.drivers.core.IDriversInstallerHandlerAdapter;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

@SuppressWarnings("restriction")
public class SeggerDriversSetupTask implements ISetupTask {

	private static final String DESCRIPTION =
			"%s Segger J-Link drivers." +
			" This is required to detect and use J-Link adapters (with, for example, EFM32 kits)." ;

	IDriversInstallerHandlerAdapter installer;
	IDriversDetectorHandlerAdapter detector;

	String taskAction;

	String bundledDriversVersion;

	public SeggerDriversSetupTask() {

		SeggerDriverInstallerProvider provider = new SeggerDriverInstallerProvider();
		this.installer = provider.createDriverInstaller();
		this.detector = provider.createDriverDetector();

		// Off Windows both adapters are null, so taskAction and bundledDriversVersion stay null.
		if ( !installerIsAvailable() ) {
			return;
		}

		// invoke sets this preference, so after one install attempt the task reads "Update".
		this.taskAction = detector.getCheckInstalledPreference() ? "Update" : "Install" ;

		this.bundledDriversVersion = provider.getCurrentBundledVersion();
	}


	@Override
	public String getId() {
		return new StringBuilder("seggerDriversSetupTask.").append(bundledDriversVersion).toString() ;
	}

	@Override
	public String getName() {
		return String.format("%s Segger Drivers", taskAction) ;
	}

	@Override
	public String getLabel() {
		return getName();
	}

	@Override
	public String getDescription() {
		// For example "Update Segger J-Link drivers. This is required ...".
		return String.format(DESCRIPTION, taskAction) ;
	}

	@Override
	public void tryAutoSetup(IProgressMonitor monitor) throws CoreException { }


	/**
	 * The task applies when no Segger driver of at least the bundled version is installed.
	 */
	@Override
	public boolean isApplicable() {
		if ( !installerIsAvailable() ) {
			return false;
		}

		return !detector.checkInstallation();
	}

	@Override
	public void invoke(IProgressMonitor monitor) throws CoreException {
		if ( !installerIsAvailable() ) {
			return;
		}

		IStatus installResults = installer.installDrivers(monitor);
		// Set before the status check, so it is recorded even when installation fails.
		detector.setCheckInstalledPreference() ;		// Don't attempt to re-detect after install.

		if ( !installResults.isOK() ) {
			throw new CoreException(installResults);
		}
	}

	/**
	 * Both are null together off Windows, where the provider creates nothing.
	 */
	private boolean installerIsAvailable() {
		return !(installer == null || detector == null) ;
	}
	
	@Override
	public int getPriority() {
		return 400;
	}

	@Override
	public boolean isProvided() {
		return HostUtils.isWindows() ;
	}

}
