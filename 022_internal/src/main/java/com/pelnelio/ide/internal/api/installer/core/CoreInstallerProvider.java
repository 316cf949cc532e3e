/*
 * Builds p2 profile change operations and runs the resulting provisioning jobs against one agent
 * and profile id, both fixed at construction. createOperation maps REMOVAL, INSTALL and UPDATE to
 * the matching p2 operation, each built on a new ProvisioningSession over the shared agent.
 * scheduleProvisioningJob then either only schedules the job, or schedules it and blocks until it
 * ends, turning cancellation or a non-OK result into a CoreException.
 */
package com.pelnelio.ide.internal.api.installer.core;

import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.operations.InstallOperation;
import org.eclipse.equinox.p2.operations.ProfileChangeOperation;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.operations.UninstallOperation;
import org.eclipse.equinox.p2.operations.UpdateOperation;

public class CoreInstallerProvider implements ICoreInstallerProvider {

	private IProvisioningAgent agent;
	private String profileId;
	private boolean headless = false;
	
	public CoreInstallerProvider(IProvisioningAgent agent, String profileId, boolean headless) {
		super();
		this.agent = agent;
		this.profileId = profileId;
		this.headless = headless;
	}
	
	public IProvisioningAgent getAgent() {
		return agent;
	}
	
	@Override
	public ProfileChangeOperation createOperation(ICoreInstallerListener.Stage stage, Collection<IInstallableUnit> ius) {
		// BOUNDARY, like any stage not listed, reaches the default branch and throws
		// IllegalStateException; a null stage fails in the switch itself with a
		// NullPointerException.
		switch(stage) {
		case REMOVAL:
			UninstallOperation uninstallOperation = new UninstallOperation(new ProvisioningSession(agent), ius);	
			uninstallOperation.setProfileId(profileId);
			return  uninstallOperation;
		case INSTALL:
			InstallOperation installOperation = new InstallOperation(new ProvisioningSession(agent), ius);	
			installOperation.setProfileId(profileId);
			return  installOperation;
		case UPDATE:
			UpdateOperation updateOperation = new UpdateOperation(new ProvisioningSession(agent), ius);	
			updateOperation.setProfileId(profileId);
			return updateOperation;
		default:
			throw new IllegalStateException();
		}
	}


	//
	// ICoreInstallerProvider
	//

	@Override
	public void scheduleProvisioningJob(ProvisioningJob job, IProgressMonitor monitor)
			throws CoreException, OperationCanceledException {
		// In headless mode the call returns right after scheduling, so the monitor is not used and
		// the job's result or failure never reaches the caller.
		if (headless) {
			// either run this headless (silently)
			job.schedule();
		} else {
			// or run it modally: scheduled and waited for, so the job reports its running and done
			// events, which CoreInstaller waits for (runModal would report neither)
			job.schedule();
			try {
				// A timeout of zero waits without limit until the job ends.
				job.join(0, monitor);
			} catch (InterruptedException e) {
				throw new CoreException(Status.CANCEL_STATUS);
			}
			IStatus status = job.getResult();
			// Cancellation is checked before the status, so a canceled monitor yields
			// CANCEL_STATUS even when the job finished OK.
			if (monitor.isCanceled()) {
				throw new CoreException(Status.CANCEL_STATUS);
			} else {
				// isOK is true only for OK severity, so a WARNING or INFO result also ends in a
				// CoreException.
				if (!status.isOK()) {
					throw new CoreException(status);
				}
			}
		}
	}
}
