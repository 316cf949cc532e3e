/*
 * Imports existing projects into the workspace through three pages in order: scan and filter
 * locations, select the projects found, then configure them. A page-changing listener on the
 * WizardDialog does the heavy work between pages: moving from the first to the second page runs a
 * scan in the background and hands the results to the selection page. Moving from the second to
 * the third page builds a project model for each descriptor, and any failure keeps the dialog on
 * the current page. On finish, the descriptors and chosen working sets go to a project handler
 * engine, which the wizard also listens to.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.project.core.IImportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectType;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.ImportMode;
import com.pelnelio.ide.internal.api.project.core.ImportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.Project;
import com.pelnelio.ide.internal.api.project.core.importer.ImportProjectInfo;
import com.pelnelio.ide.internal.api.project.core.importer.ImportProjectScanningEngine;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.ui.util.SLSProjectHandlerEngine;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.ImportProjectsConfigPage;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.ImportProjectsScanAndFilterPage;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.ImportProjectsSelectionPage;
import com.pelnelio.ide.internal.api.ui.SLSUIConstants;
import com.pelnelio.ide.internal.api.usage.core.IUsageDataManager;
import com.pelnelio.ide.internal.project.ui.Activator;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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
import org.eclipse.ui.PlatformUI;

/**
 * Descriptors are held by the base class as writeable descriptors; getImportProjectDescriptors
 * casts them back to import descriptors for the model update and the finish step.
 */
public class ImportExistingProjectsWizard extends BaseMultiProjectCreationWizard implements IImportProjectWizard
{

    /** First page - scan and filter */
    private ImportProjectsScanAndFilterPage projectScanAndFilterPage;

    /** Second page - select projects */
    private ImportProjectsSelectionPage projectSelectionPage;

    /** Third page - configure */
    private ImportProjectsConfigPage configPage;

    /**
     * One engine serves every scan in this wizard; its locations, external project types and time
     * limit are set again from the pages before each scan.
     */
    private ImportProjectScanningEngine scanEngine;

    /**
     * Creates a wizard for importing existing projects into workspace.
     */
    public ImportExistingProjectsWizard()
    {
        setWindowTitle(Messages.getString("ImportExistingProjectsWizard.titleImportMultipleMCUProjects")); //$NON-NLS-1$
        // Records a wizard-opened usage event under a fixed wizard id as soon as the wizard is
        // constructed.
        IUsageDataManager.INSTANCE.fireWizardOpened("com.pelnelio.ide.project.ui.ImportMCUProjectsWizard");
        // Needed because both rescanProjects and updateProjectModels run their work through the
        // container with a progress monitor.
        setNeedsProgressMonitor(true);
        this.scanEngine = new ImportProjectScanningEngine();
        // The engine is set to recurse into the given locations and is not in single-project mode,
        // matching a wizard that imports several projects at once.
        this.scanEngine.setRecurse(true);
        this.scanEngine.setSingleProjectMode(false);
    }

    @Override
    protected void initializeDefaultPageImageDescriptor()
    {
        this.setDefaultPageImageDescriptor(Activator
                        .getImageDescriptor("icons/wizban/banner_import_mcu_project_75x66.png")); //$NON-NLS-1$
    }

    @Override
    protected IWriteableProjectDescriptor createRootWriteableProjectDescriptor()
    {
        // The root descriptor is an import descriptor named "$root", created through the base
        // class hook.
        return new ImportProjectDescriptor("$root"); //$NON-NLS-1$
    }

    @Override
    protected IProjectType getProjectType()
    {
        // The project type is looked up by its fixed id in the registry on every call rather than
        // cached.
        return Project.manager().getProjectTypeRegistry().findProjectType("com.pelnelio.ide.project.core.cdtMbsProjectType"); //$NON-NLS-1$
    }
    
    @Override
    public String[] getWorkingSetGroups()
    {
        return SLSUIConstants.MCU_WORKING_SET_GROUP_IDS;
    }

    /**
     * Pages are shown in the order they are added, and the page-changing listener compares pages
     * by identity, so these fields must refer to the same instances that were added here.
     */
    public void addPages()
    {
        // PAGE 1 - scan and select paths
        projectScanAndFilterPage = new ImportProjectsScanAndFilterPage();
        addPage(projectScanAndFilterPage);

        // PAGE 2 - select projects
        projectSelectionPage = new ImportProjectsSelectionPage();
        addPage(projectSelectionPage);
        
        // PAGE 3 - configure projects
        configPage = new ImportProjectsConfigPage();
        addPage(configPage);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#canFinish()
     */
    @Override
    public boolean canFinish()
    {
        // Sets the help context on the shell as a side effect each time the finish state is
        // queried, then defers the actual decision to the base class.
        PlatformUI
                        .getWorkbench()
                        .getHelpSystem()
                        .setHelp(getShell(), "com.pelnelio.ide.project.ui.wizard_import_existing_projects"); //$NON-NLS-1$
        return super.canFinish();
    }
    
    

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#setContainer(org.eclipse.jface.wizard.IWizardContainer)
     */
    @Override
    public void setContainer(IWizardContainer wizardContainer)
    {
        // The base class is updated first so the container is recorded even when it is null.
        super.setContainer(wizardContainer);
        
        // A null container means the wizard is being detached from its dialog, so no listener is
        // added.
        if (wizardContainer == null) {
            // Not set
            return;
        }
        // Page-changing events are only available on WizardDialog, and the scan and model steps
        // depend on them, so any other container is rejected.
        if (!(wizardContainer instanceof WizardDialog)) {
            throw new IllegalStateException("this page only works in a WizardDialog"); //$NON-NLS-1$
        }
        WizardDialog dialog = (WizardDialog) wizardContainer;
        // A new listener is added on each call with a non-null container.
        dialog.addPageChangingListener(new IPageChangingListener() {

            @Override
            public void handlePageChanging(PageChangingEvent event)
            {
                // Only forward transitions from the first to the second and from the second to the third page
                if (event.getCurrentPage() == projectScanAndFilterPage 
                                && event.getTargetPage() == projectSelectionPage) {
                    // Rescan is required
                    try {
                        // The listener passes false, so the engine is not reset before scanning.
                        // Interruption or cancellation leaves the user on the first page without a
                        // message; any other exception, including the InvocationTargetException
                        // thrown by run, is logged and shown before blocking the change.
                        rescanProjects(projectSelectionPage.getImportMode(), false);
                    } catch (InterruptedException e) {
                        event.doit = false;
                    } catch (OperationCanceledException e) {
                        event.doit = false;
                    } catch (Exception e) {
                        Activator.reporter.logAndShowError("Problem scanning projects", e);
                        event.doit = false;
                    }
                }
                else if (event.getCurrentPage() == projectSelectionPage
                                && event.getTargetPage() == configPage ) {
                    // Update M-model for each selected project
                    try {
                        // Failures here also block the move to the configuration page, so that
                        // page is only reached after every descriptor has a model.
                        updateProjectModels();
                    } catch (InterruptedException e) {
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
     * Rescan for projects.
     * Hands the list of found projects to the second page.
     * @param importMode
     * @throws InvocationTargetException 
     * @throws InterruptedException 
     */
    public void rescanProjects(final ImportMode importMode, boolean forceRescan) throws InvocationTargetException, InterruptedException 
    {
        // Runs forked and cancelable, so the dialog shows progress and a cancel button while the
        // scan runs.
        getContainer().run(true,
                        true,
                        new IRunnableWithProgress() {

                            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                            {
                                scanEngine.setExtProjectTypes(projectScanAndFilterPage.getExternalProjectTypes());
                                List<File> scanLocations = new ArrayList<File>();
                                for (File projectLocation : projectScanAndFilterPage.getProjectLocations()) {
                                    File scanLocation; // Location to scan
                                    // A location that points at a file is scanned from its
                                    // containing folder; a location that is a folder is scanned as
                                    // given.
                                    if (projectLocation.isFile()) {
                                        scanLocation = projectLocation.getParentFile();
                                    } else {
                                        scanLocation = projectLocation;
                                    }
                                    scanLocations.add(scanLocation);
                                }
                                scanEngine.setLocations(scanLocations);
                                // The time limit for the scan is read from the selection page, not
                                // the scan page.
                                scanEngine.setTimeLimit(projectSelectionPage.getTimeLimit());
                                
                                if (forceRescan) {
                                    // Only a forced rescan clears the engine's state before
                                    // scanning.
                                    scanEngine.reset();
                                }
                                Collection<ImportProjectInfo> prjs = scanEngine.scanProjects(importMode, monitor);
                                // The selection page receives the full scan result and replaces
                                // its project list with it.
                                projectSelectionPage.setProjectList(prjs);
                            }
                        });
    }
    
    /**
     * Update the model for all of the selected projects
     * ..allowing configurations. etc. to be selected on
     * the configuration page
     * 
     * @throws InvocationTargetException
     * @throws InterruptedException
     */
    public void updateProjectModels() throws InvocationTargetException, InterruptedException {
        getContainer().run(true,
                        true,
                        new IRunnableWithProgress() {

                            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                                // Collects one status per failed project, so a failure in one
                                // project does not stop models from being built for the others.
                                MultiStatus status = new MultiStatus("com.pelnelio.ide.project.ui", 0, Messages.getString("ImportExistingProjectsWizard.messageSomeProjectsNotImported"), null); //$NON-NLS-1$ //$NON-NLS-2$
                                for (IImportProjectDescriptor descr : getImportProjectDescriptors()) {
                                    try {
                                        // Import the project and return the loaded model
                                        MProject model = descr.getExternalProjectType().getImportProjectType().createImportModel(descr, new NullProgressMonitor());
                                        // Store the loaded model in the descriptor
                                        descr.setProjectModel(model);
                                    } catch (CoreException e) {
                                        // Loading this project failed
                                        status.add(e.getStatus());
                                    }                                    
                                }
                                // The MultiStatus stays OK when no child status was added.
                                // Otherwise the combined status is wrapped in a CoreException and
                                // then an InvocationTargetException, which run passes on to the
                                // listener's generic catch. Models already set on the descriptors
                                // that succeeded are kept.
                                if (!status.isOK()) {
                                    throw new InvocationTargetException(new CoreException(status));
                                }
                            }
                        });
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#performFinish()
     */
    @Override
    public boolean performFinish()
    {
        // Dialog settings are saved first, so they are kept whatever the import does.
        Activator.getDefault().saveDialogSettings();
        
        // Must run before projectDescs is read below, since the engine is built from that list.
        updateProjectDescriptors();

        // The engine receives an array copy of the current descriptor list together with the
        // selected working sets.
        SLSProjectHandlerEngine engine = SLSProjectHandlerEngine.forImportingProjects(getWorkingSets(), projectDescs.toArray(new IImportProjectDescriptor[projectDescs.size()]));
        // The wizard registers itself with the engine as a listener before the engine runs.
        engine.getListeners().add(this);

        // The perspective is switched before the import starts.
        switchToProjectPerspective();

        engine.run();

        // Always returns true, so the dialog closes regardless of how the import run went.
        return true;
    }

    @Override
    public IImportProjectDescriptor[] getImportProjectDescriptors()
    {
        List<IWriteableProjectDescriptor> all = getProjectDescriptors();
        IImportProjectDescriptor[] descrs = new IImportProjectDescriptor[all.size()];
        for (int i=0; i<descrs.length;i++) {
            // Every descriptor must be an import descriptor; any other type makes this cast throw
            // ClassCastException.
            descrs[i] = (IImportProjectDescriptor)all.get(i);
        }
        return descrs;
    }
}
