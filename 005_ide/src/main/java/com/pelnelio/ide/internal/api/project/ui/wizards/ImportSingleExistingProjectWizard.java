/*
 * Drives a three-page JFace wizard that imports one existing external project. On the first page
 * the user picks a project file or folder; rescanProjects scans it without recursing into
 * subfolders, and updateSelectedProject turns the chosen scan result into the shared
 * selectedProjectDesc. When the dialog moves from the first page to the configuration page, a
 * page-changing listener builds the project model for that descriptor in a cancellable background
 * run, and it vetoes the page change on cancel or error. performFinish copies configuration labels
 * onto the model and hands the descriptor to an SLSProjectHandlerEngine, whose callbacks reveal
 * and open the created project on the UI thread. setContainer must be given a WizardDialog.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.project.core.IBuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.IExternalProjectType;
import com.pelnelio.ide.internal.api.project.core.IImportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.ImportMode;
import com.pelnelio.ide.internal.api.project.core.ImportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.Project;
import com.pelnelio.ide.internal.api.project.core.creator.IProjectHandler;
import com.pelnelio.ide.internal.api.project.core.importer.ImportProjectInfo;
import com.pelnelio.ide.internal.api.project.core.importer.ImportProjectScanningEngine;
import com.pelnelio.ide.internal.api.project.core.model.MConfiguration;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;
import com.pelnelio.ide.internal.api.project.ui.util.SLSProjectHandlerEngine;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.ImportSingleProjectConfigPage;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.ImportSingleProjectScanAndModePage;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.ProjectLocationSelectionPage;
import com.pelnelio.ide.internal.api.ui.SLSUIConstants;
import com.pelnelio.ide.internal.api.usage.core.IUsageDataManager;
import com.pelnelio.ide.internal.project.ui.Activator;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * Wizard allowing users to import a single existing project into the IDE.
 *
 */
public class ImportSingleExistingProjectWizard extends BaseSlsResourceCreationWizard implements IProjectWizard, IImportProjectWizard, SLSProjectHandlerEngine.IProjectCreatedListener {
	// Scanning engine.
	private ImportProjectScanningEngine scanEngine;
	// Pages
	private ImportSingleProjectScanAndModePage projectFilePage;
	/**
	 * The target page of the forward step that makes the listener installed by setContainer
	 * rebuild the project models.
	 */
	private ImportSingleProjectConfigPage configPage;
	/**
	 * Stays null until addPages runs; updateSelectedProject checks for that before it passes on a
	 * default project name.
	 */
	private ProjectLocationSelectionPage locPage;
	// The selected project
	private IImportProjectDescriptor selectedProjectDesc;
	// The project which is currently selected by the user
	private IWriteableProjectDescriptor currentProjectDesc;
	
	// The file set via setFile(). This is used as a hint for the page.
	private File file;
	
	/**
	 * Configures the scanning engine once for the wizard's life: it scans only the single folder
	 * that rescanProjects supplies, does not recurse, ignores directory projects, runs with no
	 * time limit, and uses every registered external project type except three excluded ones.
	 */
	public ImportSingleExistingProjectWizard() {
		setWindowTitle(Messages.getString("ImportSingleExistingProjectWizard.titleImportMCUProject"));
		
		IUsageDataManager.INSTANCE.fireWizardOpened("com.pelnelio.ide.project.ui.ImportMCUProjectWizard");
		
		scanEngine = new ImportProjectScanningEngine();
		// Ignore directory projects.
		scanEngine.setIgnoreDirectoryProjects(true);
		// Do not recurse into subdirectories.
		scanEngine.setRecurse(false);
		scanEngine.setSingleProjectMode(true);
		scanEngine.setTimeLimit(null);
		// Get all external project types
		List<IExternalProjectType> extProjectTypes = new ArrayList<IExternalProjectType>(Arrays.asList(Project.manager().getProjectTypeRegistry().getAllExternalProjectTypes()));
		// Remove the SLS existing, p32 and CDT external project types.
		Iterator<IExternalProjectType> iter = extProjectTypes.iterator();
		// The registry array is first copied into an ArrayList because a list from Arrays.asList
		// alone is fixed-size and its iterator cannot remove elements.
		while (iter.hasNext()) {
			IExternalProjectType extType = iter.next();
			// The SLS existing type is matched by equals against the registry's own instance; the
			// other two are matched by id string.
			if( extType.equals(Project.manager().getProjectTypeRegistry().getSlsExistingProjectType()) ||
				extType.getId().equals("com.pelnelio.ide.project.core.p32ExternalProjectType") ||
				extType.getId().equals("com.pelnelio.ide.project.core.cdtExternalProjectType")) {
				iter.remove();
			}
		}
		
		scanEngine.setExtProjectTypes(extProjectTypes);
	}
	
	@Override
	protected void initializeDefaultPageImageDescriptor() {
		setDefaultPageImageDescriptor(Activator.getImageDescriptor("icons/wizban/banner_import_mcu_project_75x66.png"));
	}
	
	@Override
	public String[] getWorkingSetGroups() {
		return SLSUIConstants.MCU_WORKING_SET_GROUP_IDS;
	}
	
	/**
	 * The listener in setContainer compares pages by identity, so projectFilePage and configPage
	 * must hold the same instances that are added here.
	 */
	@Override
	public void addPages() {
		projectFilePage = new ImportSingleProjectScanAndModePage(this);
		// A file passed to setFile before the pages exist becomes the page's initial location; a
		// later setFile call no longer reaches the page.
		if (file != null) {
			projectFilePage.setProjectLocation(file);
		}
		addPage(projectFilePage);
		configPage = new ImportSingleProjectConfigPage(this);
		addPage(configPage);
		locPage = new ProjectLocationSelectionPage();
		addPage(locPage);
	}
	
	@Override
	public boolean canFinish() {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.pelnelio.ide.project.ui.wizard_import_single_existing_project");
		// Finish stays disabled until the descriptor the pages reported through
		// setCurrentProjectDesc equals the selected one, for example after a rescan has cleared
		// the selection to null.
		return super.canFinish() && isSelectedProjectCurrent();
	}

	@Override
	public void setContainer(IWizardContainer wizardContainer) {
		super.setContainer(wizardContainer);
		// A null container means there is no dialog to listen to, so no listener is added.
		if (wizardContainer == null) return;
		if (!(wizardContainer instanceof WizardDialog))
			throw new IllegalStateException("this page only works in a WizardDialog"); //$NON-NLS-1$
		final WizardDialog wizardDlg = (WizardDialog) wizardContainer;
		wizardDlg.addPageChangingListener(new IPageChangingListener() {
			@Override
			public void handlePageChanging(PageChangingEvent event) {
				// Only the forward step from the first page to the config page rebuilds the
				// models; going back, or any other page change, leaves them as they are.
				if(event.getCurrentPage() == projectFilePage && event.getTargetPage() == configPage) {
					try {
						updateProjectModels();
					} catch (InterruptedException e) {
						// Setting doit to false keeps the dialog on the first page. Interruption
						// and cancellation do this silently; any other failure, including the
						// InvocationTargetException that carries the collected statuses, is also
						// logged and shown.
						event.doit = false;
					} catch (OperationCanceledException e) {
						event.doit = false;
					} catch (Exception e) {
						Activator.reporter.logAndShowError("Problem importing projects", e);
						event.doit = false;
					}
				}
			}
		});
	}
	
	/**
	 * Scans the chosen location with the given import mode and publishes the results to the first
	 * page. If a project file was chosen, its parent folder is scanned instead; when the file
	 * itself is among the results, every other result is removed, but when it is absent the whole
	 * folder's results stay. A null or nonexistent location yields an empty list.
	 */
	public void rescanProjects(ImportMode importMode) {
		File projectLocation = projectFilePage.getProjectLocation();
		if(projectLocation != null && projectLocation.exists()) {
			File scanLocation;
			if( !projectLocation.isFile() ) {
				scanLocation = projectLocation;
			} else {
				// Scan the folder containing the project file.
				scanLocation = projectLocation.getParentFile();
			}
			scanEngine.setLocations(Collections.singletonList(scanLocation));
			Collection<ImportProjectInfo> prjs = scanEngine.scanProjects(importMode, new NullProgressMonitor());
			// This is a reference comparison: the two are the same object only when a directory
			// was chosen, so the filtering below runs exactly when a project file was picked.
			if( projectLocation != scanLocation ) {
				// Remove projects other than the selected one.
				boolean foundOriginal = false;
				for(Iterator<ImportProjectInfo> iter = prjs.iterator(); iter.hasNext(); ) {
					ImportProjectInfo info = iter.next();
					if( projectLocation.equals(info.getProjectFile()) ) {
						foundOriginal = true;
						break;
					}
				}
				if( foundOriginal ) {
					for (Iterator<ImportProjectInfo> iter = prjs.iterator(); iter.hasNext();) {
						ImportProjectInfo info = iter.next();
						if (projectLocation.isFile() && !projectLocation.equals(info.getProjectFile())) {
							iter.remove();
						}
					} // for
				}
			}
			projectFilePage.setProjectList(prjs);
			
			// An earlier selection is looked up in the fresh results by the identity of its import
			// project record. A match rebuilds the descriptor with the new import mode; no match
			// clears the selection, which also disables Finish.
			if( selectedProjectDesc != null ) {
				// We could be re-scanning the project. Update the previously selected project to be
				// the new selected project.
				boolean found = false;
				for (ImportProjectInfo info : prjs) {
					if (info.getImportProjectRecord() == selectedProjectDesc.getImportProjectRecord()) {
						updateSelectedProject(info, importMode);
						found = true;
						break;
					}
				}
				if( !found ) {
					// Previously selected project is not there anymore.
					selectedProjectDesc = null;
				}
				return;
			}

		} else {
			projectFilePage.setProjectList(Collections.<ImportProjectInfo>emptyList());
		}
	}
	
	/**
	 * Runs in a forked, cancellable context of the wizard container. Each descriptor's model is
	 * built in turn, and CoreException statuses are gathered into one MultiStatus instead of
	 * stopping at the first failure. A non-OK result is rethrown as an InvocationTargetException
	 * wrapping a CoreException, so the page-changing listener vetoes the step.
	 */
	protected void updateProjectModels() throws InvocationTargetException, InterruptedException {
		getContainer().run(true, true, new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				MultiStatus status = new MultiStatus("com.pelnelio.ide.project.ui", 0, Messages.getString("ImportSingleExistingProjectWizard.textSomeProjectNotImported"), null);
				for(IImportProjectDescriptor descr : getImportProjectDescriptors() ) {
					try {
						updateProjectModel(descr);
					} catch (CoreException e) {
						status.add(e.getStatus());
					}
				}
				if (!status.isOK()) {
					throw new InvocationTargetException(new CoreException(status));
				}
			}
		});
	}

	/**
	 * Asks the descriptor's external project type for an import model and stores the result on the
	 * descriptor, even when it is null. A model with no configurations gets two, debug and
	 * release, each tied to a stock toolchain configuration, so performFinish has names to look up
	 * among the build configurations.
	 */
	public void updateProjectModel(IImportProjectDescriptor descr) throws CoreException {
		MProject model = descr.getExternalProjectType().getImportProjectType().createImportModel(descr, new NullProgressMonitor());
		// Configure the import model
		// If the project does not emit any configuration, add the default ones (debug and release).
		if( model != null && model.getConfigurations().isEmpty() ) {
			// If no configurations exist, try with debug/release.
			MConfiguration debug = ProjectModelFactory.eINSTANCE.createMConfiguration();
			debug.setName("debug"); //$NON-NLS-1$
			debug.setStockConfigCompatibility("com.pelnelio.ide.toolchain.core.debug");
			model.getConfigurations().add(debug);
			MConfiguration release = ProjectModelFactory.eINSTANCE.createMConfiguration();
			release.setName("release"); //$NON-NLS-1$
			release.setStockConfigCompatibility("com.pelnelio.ide.toolchain.core.release");
			model.getConfigurations().add(release);
		}
		descr.setProjectModel(model);
	}
	
	/**
	 * The engine is created before the labels are copied and is run only afterwards. For each
	 * model configuration whose name matches a build configuration descriptor, the displayed label
	 * is written onto the model. This relies on a selected descriptor, which canFinish requires.
	 * The method returns true, and creation results and errors arrive through the listener
	 * callbacks below.
	 */
	@Override
	public boolean performFinish() {
		Activator.getDefault().saveDialogSettings();
		// Create the projects
		SLSProjectHandlerEngine engine = SLSProjectHandlerEngine.forImportingProjects(getWorkingSets(), getImportProjectDescriptor());
		/* Update the build configuration descriptors with the displayed labels */
		IImportProjectDescriptor descr = getImportProjectDescriptor(); {
		MProject model = descr.getProjectModel();
		// A null model skips the label copying entirely.
		if( model != null )
		for( MConfiguration config : model.getConfigurations() ) {
			IBuildConfigurationDescriptor buildConfig = descr.findBuildConfiguration(config.getName());
			if( buildConfig != null ) {
				config.setLabel(buildConfig.getLabel());
			}
		}}
		// The wizard is registered before run so that the creation callbacks below reach it.
		engine.getListeners().add(this);
		switchToProjectPerspective();
		engine.run();
		return true;
	}
	
	@Override
	protected String getSettingsSectionId() {
		// The dialog settings section is keyed by the id of the registry's cdtMbsProjectType.
		return Project.manager().getProjectTypeRegistry().findProjectType("com.pelnelio.ide.project.core.cdtMbsProjectType").getId(); //$NON-NLS-1$
	}

	@Override
	public void projectCreated(final SLSProjectHandlerEngine engine, final IProject project,
			final IProjectHandler handler) {
		// Revealing is posted with asyncExec, so it runs on the UI thread whichever thread calls
		// back, without blocking the caller.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				engine.revealInProject(project, handler);
			}
		});
	}
	
	public void allProjectsCreated(final SLSProjectHandlerEngine engine, final IProject firstProject,
			final IProjectHandler firstProjectHandler) {
		
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// The project is revealed first and its initial resource is opened afterwards,
				// both inside the same posted runnable.
				engine.revealInProject(firstProject, firstProjectHandler);
				engine.openInitialResource(firstProject, firstProjectHandler);
			}
		});
	}

	/**
	 * Each reported CoreException is logged and shown through its status; the wizard does not
	 * react to it in any other way.
	 */
	public void exceptionReported(SLSProjectHandlerEngine engine, CoreException e) {
		Activator.reporter.logAndShow(e.getStatus());
	}
	
	public boolean showWorkingSetGroup() {
		return false;
	}	
	
	/**
	 * Returns zero or one descriptor; with nothing selected the array is empty, so
	 * updateProjectModels builds nothing.
	 */
	@Override
	public IImportProjectDescriptor[] getImportProjectDescriptors() {
		IImportProjectDescriptor desc = getImportProjectDescriptor();
		if( desc != null ) {
			return new IImportProjectDescriptor[] {desc};
		} else {
			return new IImportProjectDescriptor[0];
		}
	}
	
	public IImportProjectDescriptor getImportProjectDescriptor() {
		return selectedProjectDesc;
	}
	
	/**
	 * Builds a fresh descriptor from a scan result on every call and replaces any earlier one, so
	 * a model built for the old descriptor is dropped. The input location is the project file
	 * itself, and the project type is always the registry's cdtMbsProjectType. A null result
	 * clears the selection.
	 */
	public void updateSelectedProject(ImportProjectInfo info, ImportMode mode) {
		if( info == null ) {
			selectedProjectDesc = null;
			return;
		}
		
		selectedProjectDesc = new ImportProjectDescriptor(info.getProjectName());
		selectedProjectDesc.setImportMode(mode);
		selectedProjectDesc.setExternalProjectType(info.getExtProjectType());
		selectedProjectDesc.setImportProjectRecord(info.getImportProjectRecord());
		selectedProjectDesc.setInputLocation(info.getProjectFile());
		File loc = info.getProjectFile();
		if( !loc.isDirectory() ) {
			loc = loc.getParentFile();
		}
		selectedProjectDesc.setProjectType(Project.manager().getProjectTypeRegistry().findProjectType("com.pelnelio.ide.project.core.cdtMbsProjectType"));

		// The location page receives the scanned name as its default only once addPages has
		// created it.
		if( info.getProjectName() != null && locPage != null ) {
			locPage.setDefaultProjectName(info.getProjectName());
		}
	}

	public void setCurrentProjectDesc(IWriteableProjectDescriptor desc) {
		this.currentProjectDesc = desc;
	}
	
	/**
	 * Compares with equals; this is false whenever nothing is selected, even if the current
	 * descriptor is also null.
	 */
	public boolean isSelectedProjectCurrent() {
		if(selectedProjectDesc != null && selectedProjectDesc.equals(currentProjectDesc)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the same object as getImportProjectDescriptor, so edits made through the writeable
	 * view land on the selected descriptor.
	 */
	@Override
	public IWriteableProjectDescriptor getWriteableProjectDescriptor() {
		return selectedProjectDesc;
	}

	/**
	 * An import may target a project or location that already exists, but an existing location is
	 * not required.
	 */
	@Override
	public boolean allowExistingProject() {
		return true;
	}

	@Override
	public boolean allowExistingLocation() {
		return true;
	}

	@Override
	public boolean requiresExistingLocation() {
		return false;
	}
	
	/**
	 * Only takes effect on the page if it is called before addPages.
	 */
	public void setFile(File file) {
		this.file = file;
	}
}
