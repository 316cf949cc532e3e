/*
 * Sets up a two-page new-project wizard: a kit, part and SDK page followed by a project setup type
 * page. Both pages are created in the constructor, so the default-id setters work before the pages
 * are added. One NewProjectDescriptor named "project", with the registry's cdtMbsProjectType and
 * copy import mode, is prepared up front and exposed as the writeable descriptor. The setup type
 * page decides whether the wizard can finish.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectType;
import com.pelnelio.ide.internal.api.project.core.ImportMode;
import com.pelnelio.ide.internal.api.project.core.NewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.Project;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.KitPartAndSDKPage;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.ProjectSetupTypePage;
import com.pelnelio.ide.internal.api.ui.SLSUIConstants;
import com.pelnelio.ide.internal.api.usage.core.IUsageDataManager;
import com.pelnelio.ide.internal.project.ui.Activator;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;

/**
 * Create a new SLSProject.
 * 
 */
public class NewMCUProjectWizard extends BaseProjectCreationWizard implements INewWizard, IProjectWizard {
	private NewProjectDescriptor projectDesc;
	private KitPartAndSDKPage kitPartAndSDKPage;
	private ProjectSetupTypePage projectTypeSelectionPage;
	
	public NewMCUProjectWizard() {
		// Register the wizard as invoked
		IUsageDataManager.INSTANCE.fireWizardOpened("com.pelnelio.ide.project.ui.NewMCUProjectWizard");
		
		setWindowTitle(Messages.getString("NewMCUProjectWizard.titleNewSiliconLabs")); 
		
		projectDesc = new NewProjectDescriptor("project");
		projectDesc.setProjectType(getProjectType());
		projectDesc.setImportMode(ImportMode.COPY);
		
		// The pages come from overridable factory methods and exist before addPages, which only
		// adds them in this order.
		kitPartAndSDKPage = createKitPartAndSDKPage();
		projectTypeSelectionPage = createProjectSetupTypePage();
	}
	
	protected ProjectSetupTypePage createProjectSetupTypePage() {
		return new ProjectSetupTypePage();
	}
	
	protected KitPartAndSDKPage createKitPartAndSDKPage() {
		return new KitPartAndSDKPage();
	}
	
	@Override
	protected void initializeDefaultPageImageDescriptor() {
		setDefaultPageImageDescriptor(Activator.getImageDescriptor("icons/wizban/banner_new_mcu_project_75x66.png"));
	}
	
	public IProjectWizard getCurrentProjectWizard() {
		return projectTypeSelectionPage.getCurrentProjectWizard();
	}

	public void setFixedProjectWizardTypeId(String projectTypeId) {
		projectTypeSelectionPage.setFixedProjectWizardTypeId(projectTypeId);
	}
	
	public void setDefaultKitId(String kitId) {
		this.kitPartAndSDKPage.setDefaultKitId(kitId);
	}
	
	public void setDefaultPartId(String partId) {
		this.kitPartAndSDKPage.setDefaultPartId(partId);
	}
	
	public void setDefaultSdkId(String sdkId) {
		this.kitPartAndSDKPage.setDefaultSdkId(sdkId);
	}
	
	@Override
    public void addPages() {
		addPage(kitPartAndSDKPage);
		addPage(projectTypeSelectionPage);
    }
	
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// With a fixed project type, navigation skips the setup type page and goes straight to the
		// page it would lead to.
		if (page == kitPartAndSDKPage && projectTypeSelectionPage.getFixedProjectTypeId() != null) {
			return projectTypeSelectionPage.getNextPage();
		}
		return super.getNextPage(page);
	}
	
    @Override
    public boolean canFinish() {
    	PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.pelnelio.ide.project.ui.wizard_new_mcu_project"); //$NON-NLS-1$
    	return projectTypeSelectionPage.canFinish();
    }
    
    @Override
    public boolean performFinish() {
		Activator.getDefault().saveDialogSettings();
		// Only the dialog settings are saved; returning false tells JFace to keep the dialog open.
		return false;
    }

    @Override
    public INewProjectDescriptor getWriteableProjectDescriptor() {
		return projectDesc;
	}
    
    @Override
    protected IProjectType getProjectType() {
    	return Project.manager().getProjectTypeRegistry().findProjectType("com.pelnelio.ide.project.core.cdtMbsProjectType");
    }
    
    @Override
    public String[] getWorkingSetGroups() {
    	return SLSUIConstants.MCU_WORKING_SET_GROUP_IDS;
    }
    
	/**
	 * A new project may use neither an existing project nor an existing location.
	 */
	@Override
	public boolean allowExistingProject() {
		return false;
	}

	@Override
	public boolean allowExistingLocation() {
		return false;
	}

	@Override
	public boolean requiresExistingLocation() {
		return false;
	}
}
