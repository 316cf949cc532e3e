/*
 * Stand-in for the installer API's InstallerUI (com.pelnelio.studio.internal.api.installer.ui), which no registry
 * serves. It asks the user, then runs the project's own CoreInstaller (installer core) on the gathered work.
 */
package com.pelnelio.studio.internal.api.installer.ui;

import com.pelnelio.ide.internal.api.installer.core.CoreInstaller;
import com.pelnelio.ide.internal.api.installer.core.CoreInstallerProvider;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.api.installer.core.SLSP2UpdateSites;
import com.pelnelio.studio.internal.api.installer.core.IFeaturePackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.core.PackageWorkState;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;

public class InstallerUI {

	/** Supplies the lines shown to the user and the packages to work on. */
	public interface IPromptedUpdatesGatherer {
		String[] getBulletPoints();

		void updateWork(IPackageInstallationWork work);
	}

	private static class PackageInstallationWork implements IPackageInstallationWork {
		private final IProvisioningAgent agent;
		private final Map<IFeaturePackageDescriptor, PackageWorkState> workStates = new LinkedHashMap<IFeaturePackageDescriptor, PackageWorkState>();

		PackageInstallationWork(IProvisioningAgent agent) {
			this.agent = agent;
		}

		@Override
		public IProvisioningAgent getProvisioningAgent() {
			return agent;
		}

		@Override
		public void updateWorkStates(Map<IFeaturePackageDescriptor, PackageWorkState> states) {
			workStates.putAll(states);
		}
	}

	/**
	 * Lists the gatherers' bullet points and, when the user agrees, installs the packages they
	 * mark for installation into the running installation's profile, with progress. Runs on the
	 * UI thread, whichever thread calls it; returns when done.
	 */
	public static void installUpdates(final Shell shell, final IPromptedUpdatesGatherer[] gatherers) {
		Display.getDefault().syncExec(() -> {
			StringBuilder text = new StringBuilder("The following software will be installed:\n");
			for (IPromptedUpdatesGatherer gatherer : gatherers) {
				for (String bullet : gatherer.getBulletPoints()) {
					text.append("\n\u2022 ").append(bullet);
				}
			}
			if (!MessageDialog.openQuestion(shell, "Install Software", text.toString())) {
				return;
			}
			try {
				new ProgressMonitorDialog(shell).run(true, true, monitor -> {
					SubMonitor progress = SubMonitor.convert(monitor, "Installing software", 100);
					try {
						SLSP2UpdateSites.ensureStudioReposLoaded(progress.split(20));
						IProvisioningAgent agent = P2InstallerUtils.getProvisioningAgent();
						PackageInstallationWork work = new PackageInstallationWork(agent);
						for (IPromptedUpdatesGatherer gatherer : gatherers) {
							gatherer.updateWork(work);
						}
						List<IInstallableUnit> install = new ArrayList<IInstallableUnit>();
						for (Map.Entry<IFeaturePackageDescriptor, PackageWorkState> entry : work.workStates.entrySet()) {
							if (entry.getValue() == PackageWorkState.INSTALL) {
								install.add(entry.getKey().getInstallableUnit());
							}
						}
						String profileId = P2InstallerUtils.getEffectiveProfile();
						CoreInstaller installer = new CoreInstaller();
						installer.queueInstallIUs(profileId, install);
						installer.setInstallerProvider(new CoreInstallerProvider(agent, profileId, false));
						installer.syncState(progress.split(10));
						installer.updateInstallation(profileId, progress.split(70));
					} catch (CoreException e) {
						throw new InvocationTargetException(e);
					}
				});
			} catch (InvocationTargetException e) {
				IStatus status = e.getCause() instanceof CoreException ? ((CoreException) e.getCause()).getStatus()
						: new Status(IStatus.ERROR, "com.pelnelio.studio.internal.api.installer", "Installation failed", e.getCause());
				if (status.getSeverity() != IStatus.CANCEL) {
					StatusManager.getManager().handle(status, StatusManager.SHOW | StatusManager.LOG);
				}
			} catch (InterruptedException e) {
				// cancelled by the user
			}
		});
	}

	/** Offers to restart the workbench so that installed software takes effect. */
	public static void promptRestart() {
		Shell shell = Display.getDefault().getActiveShell();
		if (MessageDialog.openQuestion(shell, "Restart", "Software was installed. Restart now to apply the changes?")) {
			PlatformUI.getWorkbench().restart();
		}
	}
}
