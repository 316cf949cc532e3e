/*
 * Migration wizard that owns one MigrationWizardData shared by every page. It adds the intro and
 * projects pages itself. It places the SDK, toolchain and summary pages in two sub-wizards that
 * the getters hand out: one with all three pages, one with only the summary. All three wizards
 * allow Finish only while the data is valid, which the summary page sets. Finishing runs
 * MigrateProjectsRunnable, which builds the SDK configuration, registers the chosen toolchains,
 * and runs the migration engine inside a workspace operation. It then queues opening the
 * development perspective and a restart prompt.
 */
package com.pelnelio.ide.internal.project.migration;

import com.pelnelio.ide.internal.api.platform.ui.PlatformWorkbenchUtils;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;
import com.pelnelio.ide.internal.project.core.migration.MigrateSdkOptions;
import com.pelnelio.ide.internal.project.migration.engine.IMigrationEngine;
import com.pelnelio.ide.internal.project.migration.engine.IMigrationSdkConfig;
import com.pelnelio.ide.internal.project.migration.engine.MigrationEngine;
import com.pelnelio.ide.internal.project.migration.engine.MigrationSdkConfig;
import com.pelnelio.ide.internal.project.ui.Activator;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;
import com.pelnelio.studio.internal.api.installer.ui.InstallerUI;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;

public class MigrationWizard extends Wizard {

	private static final String TITLE = Messages.getString("MigrationWizard.titleMigrationWizard"); //$NON-NLS-1$

	private ImageDescriptor defaultImageDescriptor;

	private MigrationWizardData data;

	private IWizardPage introPage;
	private IWizardPage projectsPage;
	
	private IWizardPage sdksPage;
	private IWizardPage toolchainsPage;
	
	private IWizardPage summaryPage;
	
	/**
	 * The two sub-wizards share the same page instances, so the summary page belongs to both.
	 */
	private IWizard sdksPageWizard;
	private IWizard noSdksPageWizard;
	
	public interface ISubWizard {
		MigrationWizard getMigrationWizard();
	}
	
	/**
	 * Pages run in the order SDK choice, toolchains, summary. The constructor reads the page
	 * fields of the enclosing wizard.
	 */
	private class SDKsPageSubWizard extends Wizard implements ISubWizard {
		
		public SDKsPageSubWizard() {
			setWindowTitle(TITLE);
			setDefaultPageImageDescriptor(defaultImageDescriptor);
			setNeedsProgressMonitor(true);
			addPage(sdksPage);
			addPage(toolchainsPage);
			addPage(summaryPage);
		}
		
		public boolean canFinish() {
			return getData().isValid();
		}
		
		/**
		 * Returns true without doing any work.
		 */
		public boolean performFinish() {
			
			// Finishing is dealt with by the parent MigrationWizard
			return true;
		}

		@Override
		public MigrationWizard getMigrationWizard() {
			return MigrationWizard.this;
		}
	}
	
/**
 * Offers only the summary page, skipping the SDK and toolchain steps.
 */
private class NoSDKsPageSubWizard extends Wizard implements ISubWizard {
		
		public NoSDKsPageSubWizard() {
			setWindowTitle(TITLE);
			setDefaultPageImageDescriptor(defaultImageDescriptor);
			setNeedsProgressMonitor(true);
			addPage(summaryPage);
		}
		
		public boolean canFinish() {
			return getData().isValid();
		}
		
		public boolean performFinish() {
			
			// Finishing is dealt with by the parent MigrationWizard
			return true;
		}

		@Override
		public MigrationWizard getMigrationWizard() {
			return MigrationWizard.this;
		}
	}

	public MigrationWizard() {
		setWindowTitle(TITLE);

		defaultImageDescriptor = Activator.getImageDescriptor("icons/wizban/banner_import_mcu_project_75x66.png"); //$NON-NLS-1$
		setDefaultPageImageDescriptor(defaultImageDescriptor);

		setNeedsProgressMonitor(true);
		
		data = new MigrationWizardData();
		
		introPage = new MigrationIntroPage(data);
		addPage(introPage);
		
		projectsPage = new MigrationProjectsPage(data);
		addPage(projectsPage);
		
		// These pages are not added to this wizard. The sub-wizards below read these fields in
		// their constructors, so the pages must be created first or null pages would be added.
		sdksPage = new MigrationSDKsPage(data);
		toolchainsPage = new MigrationToolchainsPage(data);
		summaryPage = new MigrationSummaryPage(data);
		
		sdksPageWizard = new SDKsPageSubWizard();
		noSdksPageWizard = new NoSDKsPageSubWizard();
	}

	public IWizard getSDKsPageSubWizard() {
		
		return sdksPageWizard;
	}
	
	public IWizard getNoSdksPageSubWizard() {
		
		return noSdksPageWizard;
	}
	
	public MigrationWizardData getData() {
		return data;
	}

	@Override
	public boolean canFinish() {
		return getData().isValid();
	}

	@Override
	public boolean performFinish() {

		try {
			// Runs on the UI thread and can be cancelled. A failure is shown and false is returned,
			// so the dialog stays open. Cancellation is only printed, and the dialog closes.
			getContainer().run(false, true, new MigrateProjectsRunnable(getData()));
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			// The message comes from the wrapped cause when there is one, falling back to the
			// exception itself.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			MessageDialog.openError(getShell(), TITLE,
					cause.getLocalizedMessage() != null ? cause.getLocalizedMessage() : cause.toString());
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return true;
	}

	public class MigrateProjectsRunnable implements IRunnableWithProgress {

		MigrationWizardData data;
		
		public MigrateProjectsRunnable(MigrationWizardData data) {
			this.data = data;
		}

		@Override
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

			IMigrationSdkConfig config = new MigrationSdkConfig();
			// When the data says no SDK choice is needed, projects keep their settings, whatever
			// was picked on the SDK page.
			config.setMigrateSdk(data.isNeedsSDKOption() ? data.getSdkOption() : MigrateSdkOptions.LEAVE_PROJECT_SETTINGS_ALONE);
			if (null != data.getSdkLocation())
				config.setOriginalSdkPath(data.getSdkLocation().toOSString());
						
			// Register these toolchains before migrating the projects.
			for (String path : data.getToolchainPaths()) {
				// Paths that no longer exist are skipped without notice.
				File tcPath = new File(path);
				if (tcPath.exists()) {
					registerToolchain(tcPath, new SubProgressMonitor(monitor, -1));
				}
			}

			// Checked after the toolchain scans so that the migration does not start once the user
			// has cancelled.
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}

			IWorkspaceRunnable action = new IWorkspaceRunnable() {
				
				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					IMigrationEngine engine = new MigrationEngine();
					engine.performMigration(data.getProjectMigrationModels(), data.isCopyProjects(), config, monitor);
				}
			};

			try {
				// The workspace root is the scheduling rule and AVOID_UPDATE batches resource
				// change notifications, so the whole migration runs as one workspace operation.
				ResourcesPlugin.getWorkspace().run(action, ResourcesPlugin.getWorkspace().getRoot(),
			 IWorkspace.AVOID_UPDATE, monitor);
			} catch (CoreException e) {
				// A cancelled status becomes InterruptedException. Any other failure is wrapped so
				// that performFinish shows its message and keeps the dialog open.
				if (e.getStatus().getSeverity() == IStatus.CANCEL) {
						throw new InterruptedException();
					} else {
						throw new InvocationTargetException(e);
					}
				}

			// Reached only after a successful migration. The perspective switch and restart prompt
			// are queued to run later on the display thread.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					PlatformWorkbenchUtils.openDevelopmentPerspective();
					InstallerUI.promptRestart();
				}
			});   
		}
	}
	
	/**
	 * Performs a full scan of one location using the fullScanLocation parameter. It registers each
	 * descriptor found and enables them all. It returns the descriptors, or null after logging a
	 * warning on cancellation or any other failure. pm.done() always runs. The caller ignores the
	 * result.
	 */
	protected IToolchainDescriptor[] registerToolchain(File path, SubProgressMonitor pm) {
		pm.beginTask("Scanning " + path + "...", IProgressMonitor.UNKNOWN);

		Map<String, Object> parameters = Collections.singletonMap("fullScanLocation", path);

		try {
			// Do a 'full' scan of a particular location
			IToolchainDescriptor[] descrs = Toolchain.manager().detectDescriptors(false, parameters, pm);

			for (IToolchainDescriptor d : descrs)
				Toolchain.manager().registerDescriptor(d);

			Toolchain.manager().enable(descrs);

			return descrs;

		} catch (OperationCanceledException e) {
			Activator.reporter.logWarning("Cancel scanning toolchain at " + path.toString());
			return null;
		} catch (Exception e) {
			Activator.reporter.logWarning("Migration error while registering toolchain at " + path.toString());
			return null;
		} finally {
			pm.done();
		}
	}
}
