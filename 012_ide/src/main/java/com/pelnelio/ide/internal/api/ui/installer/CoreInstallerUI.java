/*
 * Drives a CoreInstaller through every p2 profile it reports, using ProvisioningUI operations that
 * suppress restart prompts. run holds the p2 scheduling rule for the whole pass, forwards each
 * stage event to the caller's callbacks, syncs installer state, loads required repositories and
 * then updates each profile with its own provider. When no profile exists, callbacks still get a
 * BOUNDARY pre and post event for the effective profile. The constructor also points the default
 * provisioning UI at the effective profile in PDE launches.
 */
package com.pelnelio.ide.internal.api.ui.installer;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.installer.core.CoreInstaller;
import com.pelnelio.ide.internal.api.installer.core.ICoreInstallerListener;
import com.pelnelio.ide.internal.api.installer.core.ICoreInstallerProvider;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.api.installer.core.SLSP2UpdateSites;

import java.lang.reflect.Field;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.operations.ProfileChangeOperation;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.ui.Policy;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Runs the core installer on each profile, using the p2 provisioning UI framework.
 */
public class CoreInstallerUI {

	private Shell shell;
	private CoreInstaller installer;

	/**
	 * Receivers of stage events; null entries are skipped wherever they are notified.
	 */
	private ICoreInstallerListener[] callbacks;

	public CoreInstallerUI(Shell shell, ICoreInstallerListener... callbacks) {
		this.shell = shell;
		this.callbacks = callbacks;

		installer = new CoreInstaller();

		ensureDefaultProfile();
	}

	public CoreInstaller getInstaller() {
		return installer;
	}

	public static class ProvisioningUIInstallerProvider implements ICoreInstallerProvider {

		private ProvisioningUI ui;

		public ProvisioningUIInstallerProvider(IProvisioningAgent agent, String profile) {
			// The running profile, either the _SELF_ alias or the effective profile, reuses the
			// default UI; any other profile gets its own session and policy.
			if (!profile.equals("_SELF_") && !profile.equals(P2InstallerUtils.getEffectiveProfile())) {
				ProvisioningSession s = new ProvisioningSession(agent);
				Policy policy = new Policy();
				ui = new ProvisioningUI(s, profile, policy);
			} else {
				ui = ProvisioningUI.getDefaultUI();
			}
		}

		@Override
		public ProfileChangeOperation createOperation(ICoreInstallerListener.Stage current, Collection<IInstallableUnit> ius) {
			switch (current) {
			case REMOVAL:
				ui.getOperationRunner().suppressRestart(true);
				return ui.getUninstallOperation(ius, null);
			case INSTALL:
				ui.getOperationRunner().suppressRestart(true);
				return ui.getInstallOperation(ius, null);
			case UPDATE:
				ui.getOperationRunner().suppressRestart(true);
				return ui.getUpdateOperation(ius, null);
			}

			// Only REMOVAL, INSTALL and UPDATE map to an operation; any other stage, such as
			// BOUNDARY, ends here.
			throw new IllegalStateException();
		}

		@Override
		public void scheduleProvisioningJob(ProvisioningJob job, IProgressMonitor monitor) {
			// The progress monitor is not used; the job's result status is shown, logged and
			// handled as blocking by the status manager.
			ui.schedule(job, StatusManager.SHOW | StatusManager.LOG | StatusManager.BLOCK);
		}

	}

	public void run(IProgressMonitor monitor) throws CoreException {
		// 150 units: 50 to acquire the rule, 10 for state sync, 10 for repositories and 80 split
		// across profiles. With 3 profiles each gets 80/3 = 26, so 2 units go unreported.
		monitor.beginTask(com.pelnelio.ide.internal.api.ui.internationalization.Messages.getString("CoreInstallerUI.taskNameUpdatingInstall"), 150); //$NON-NLS-1$
		ISchedulingRule schedulingRule = P2InstallerUtils.createSchedulingRule();
		try {
			Job.getJobManager().beginRule(schedulingRule, new SubProgressMonitor(monitor, 50));
			installer.addListener(new ICoreInstallerListener() {
				@Override
				public void preStage(PreInstallEvent event) throws CoreException {
					for (ICoreInstallerListener callback : callbacks) {
						if (callback != null)
							callback.preStage(event);
					}
				}

				@Override
				public void postStage(PostInstallEvent event) throws CoreException {
					for (ICoreInstallerListener callback : callbacks) {
						if (callback != null)
							callback.postStage(event);
					}
				}
			});

			installer.syncState(new SubProgressMonitor(monitor, 10));

			// fetch any missing repositories we deem necessary
			IProvisioningAgent agent = P2InstallerUtils.getProvisioningAgent();
			SLSP2UpdateSites.ensureStudioReposLoaded(new SubProgressMonitor(monitor, 10));

			String[] allProfileIds = installer.getAllProfiles();
			if (allProfileIds.length > 0) {
				for (String profile : allProfileIds) {
					installer.setInstallerProvider(new ProvisioningUIInstallerProvider(agent, profile));
					// A fresh provider is set before each profile, so its operations target that
					// profile.
					installer.updateInstallation(profile, new SubProgressMonitor(monitor, 80 / allProfileIds.length));
				}
			} else {
				// All callbacks get the pre event before any of them gets the post event.
				for (ICoreInstallerListener callback : callbacks) {
					if (callback != null) {
						callback.preStage(new ICoreInstallerListener.PreInstallEvent(ICoreInstallerListener.Stage.BOUNDARY, installer, P2InstallerUtils.getEffectiveProfile()));
					}
				}

				for (ICoreInstallerListener callback : callbacks) {
					if (callback != null) {
						callback.postStage(new ICoreInstallerListener.PostInstallEvent(ICoreInstallerListener.Stage.BOUNDARY, installer, P2InstallerUtils.getEffectiveProfile()));
					}
				}
			}

			monitor.done();
		} finally {
			// endRule runs on every exit, including a failure inside beginRule, so the rule is
			// never left held; monitor.done is reached only on success.
			Job.getJobManager().endRule(schedulingRule);
		}
	}

	/**
	 * In a PDE launch, points the default provisioning UI at the effective profile.
	 */
	public static void ensureDefaultProfile() {
		if (DevModeUtils.isPlatformPDELaunch()) {
			ProvisioningUI currentUI = ProvisioningUI.getDefaultUI();

			try {
				// Sets the private profileId field by reflection; any failure is printed and the
				// default UI keeps its profile.
				Field profileField = currentUI.getClass().getDeclaredField("profileId");
				profileField.setAccessible(true);
				profileField.set(currentUI, P2InstallerUtils.getEffectiveProfile());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
