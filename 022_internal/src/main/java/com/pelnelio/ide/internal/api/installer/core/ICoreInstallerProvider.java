package com.pelnelio.ide.internal.api.installer.core;

import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.operations.ProfileChangeOperation;
import org.eclipse.equinox.p2.operations.ProvisioningJob;

/**
 * allows different kinds of provisioning job behavior, mainly modal or headless. 
 *
 */
public interface ICoreInstallerProvider {
	/**
	 * create a provisioning operation (install, uninstall, update) for the passed IUs
	 * @param stage
	 * @param ius
	 * @return a provisioning operation
	 */
	public ProfileChangeOperation createOperation(ICoreInstallerListener.Stage stage, Collection<IInstallableUnit> ius);

	/**
	 * schedules a provisioning job
	 * @param job
	 * @param monitor
	 * @throws CoreException
	 */
	
	public void scheduleProvisioningJob(ProvisioningJob job, IProgressMonitor monitor) throws CoreException;
}
