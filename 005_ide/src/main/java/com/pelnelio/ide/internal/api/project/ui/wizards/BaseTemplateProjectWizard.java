package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.WorkspaceUtils;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplate;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplateDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.Template;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.ProjectLocationSelectionPage;
import com.pelnelio.ide.internal.project.ui.Activator;
import com.pelnelio.ide.project.ui.adapters.ITemplateWizardUIAdapter;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * Maps each new project descriptor to a template descriptor. Each template is loaded at most once,
 * and its UI adapter and contributed pages are cached with it.
 */
public abstract class BaseTemplateProjectWizard extends BaseSlsProjectTypeWizard implements IBaseProjectWizard, ITemplateWizard {

	/**
	 * Result of loadTemplate. templatePages is null when the adapter contributes no pages. Both
	 * adapter and pages are null when the template has no adapter.
	 */
	public static class LoadedTemplateInfo {
        public ITemplate template;
	    public ITemplateWizardUIAdapter templateWizardUiAdapter;
	    public List<IWizardPage> templatePages;	    
	}
	
	
    protected Map<INewProjectDescriptor, ITemplateDescriptor> templateDescs = new HashMap<INewProjectDescriptor, ITemplateDescriptor>();
    /**
     * Keyed by template descriptor. A null value records a failed load.
     */
    private Map<ITemplateDescriptor, LoadedTemplateInfo> templateInfoMap = new HashMap<ITemplateDescriptor, LoadedTemplateInfo>();

    public BaseTemplateProjectWizard(IProjectWizard parentWizard) {
        super(parentWizard);
    }

	@Override
	protected void initializeDefaultPageImageDescriptor() {
        setDefaultPageImageDescriptor(Activator.getImageDescriptor("icons/wizban/banner_new_mcu_project_75x66.png")); //$NON-NLS-1$
	}

    @Override
    public boolean needsPreviousAndNextButtons() {
        return true;
    }

    @Override
    public boolean canFinish() {
        // Every mapped project needs a template and at least one build configuration. With no
        // mapped projects, the decision is left to super.
        for (INewProjectDescriptor projectDesc : templateDescs.keySet()) {
            ITemplate template = getTemplate(projectDesc);
            // to be finishable, we need to have a template and a build configuration selected.
            if ((template == null) || (projectDesc.getBuildConfigurationDescriptors().length == 0)) {
                return false;
            }            
        }
        
    	return super.canFinish();
    }

    @Override
    public boolean performFinish() {
        for (INewProjectDescriptor projectDesc : templateDescs.keySet()) {
            // Each adapter is configured before the conflict check and before super creates the
            // projects.
            ITemplateWizardUIAdapter adapter = getTemplateInfo(projectDesc).templateWizardUiAdapter;
            if (adapter != null) {
                adapter.configureTemplate();
            }
        }

        if (ProjectWizardUtils.areProjectsConflicting(templateDescs.keySet().toArray(new INewProjectDescriptor[0]))) {
            // If the dialog answers false, finish is abandoned and the wizard stays open.
            if (!ProjectWizardUtils.showConflictingErrorDialog(getShell())) {
                return false;
            }        
        }
        
        return super.performFinish();
    }

    /**
     * Enables and loads the given template and collects its wizard UI adapter and contributed pages.
     * @return The loaded template info, or null if the descriptor is null or loading failed.
     */
	protected LoadedTemplateInfo loadTemplate(ITemplateDescriptor templateDesc) {	    
	    if (templateDesc == null) {
	        return null;
	    }
	    
	    LoadedTemplateInfo info = new LoadedTemplateInfo();
	    
        try {
            // first enable it
            Template.manager().enable(new ITemplateDescriptor[] {templateDesc});
             
            // grab the instance
            info.template = Template.manager().get(templateDesc.getId());
        } catch (CoreException e) {
            // On failure the user sees an error dialog, the error is logged, and null is returned,
            // which getTemplateInfo then caches.
            ErrorDialog.openError(getShell(), "Template Problem", "Failed to load template", e.getStatus()); //$NON-NLS-1$ //$NON-NLS-2$
            String id = ""; //$NON-NLS-1$
            if (templateDesc != null) {
                id = templateDesc.getId();
            }
            Activator.reporter.logError("Failed to load template " + id, e); //$NON-NLS-1$
            return null;
        }

        // instantiate pages for template
        info.templateWizardUiAdapter = info.template.getAdapter(ITemplateWizardUIAdapter.class);
        if (info.templateWizardUiAdapter == null) {
            // A template without an adapter yields info holding only the template, with no pages.
            return info;
        }
        
        // give adapter the wizard so it can sync with various 
        // user selections.
        info.templateWizardUiAdapter.setWizard(this);
        
        // obtain the pages from template adapter
        IWizardPage[] pages = info.templateWizardUiAdapter.getTemplateContributedPages();

        // An empty array is normalized to null, so callers only need to test for null.
        if ((pages == null) || (pages.length == 0)) {
            info.templatePages = null;
        } else {
            info.templatePages = Arrays.asList(pages);
        }
        
        return info;
	}
	

    @Override
    public ITemplateDescriptor getTemplateDescriptor(
            IWriteableProjectDescriptor projectDesc) {
        return templateDescs.get(projectDesc);
    }

    @Override
    public void setTemplateDescriptor(INewProjectDescriptor projectDesc,
            ITemplateDescriptor template) {
        // The map is updated first so that getTemplateInfo finds and loads the newly chosen
        // template.
        templateDescs.put(projectDesc, template);
        LoadedTemplateInfo templateInfo = getTemplateInfo(projectDesc);
        // The descriptor's template becomes null when loading failed.
        projectDesc.setTemplate(templateInfo != null ? templateInfo.template : null);

		ProjectLocationSelectionPage projectLocationPage = getProjectLocationPage();
		if (projectLocationPage == null) {
		    return;
		}
        // update editable project name based on template type and project location
        // project location might conflict with name
        String defaultProjectName = getDefaultProjectName(projectDesc, projectLocationPage.getProjectLocation());
        if (defaultProjectName != null) {            
            projectLocationPage.setDefaultProjectName(defaultProjectName);
        }        
    }

	/**
	 * @return The page of the wizard responsible to get the project location (where to install the project),
	 * or null if there is none.
	 */
	protected abstract ProjectLocationSelectionPage getProjectLocationPage();

    @Override
    public ITemplate getTemplate(INewProjectDescriptor projectDesc) {
        return projectDesc.getTemplate();
    }


    protected String getDefaultProjectName(INewProjectDescriptor projectDesc, URI projUri) {
        ITemplate template = getTemplate(projectDesc);
        if (template != null) {
            String id = template.getId();
            String defaultProjectName = template.getDefaultName();

            // fallback to template ID if template does not specify a default name
            if (defaultProjectName.isEmpty()) {
                int idx = id.lastIndexOf('.');
                if (idx >= 0) {
                    defaultProjectName = id.substring(idx + 1).toLowerCase();
                } else {
                    defaultProjectName = id.toLowerCase();
                }
            }
            
            // uniquify name
            IPath projDir = null;
            // If the location cannot be resolved, projDir stays null and is passed on as null.
            try {
                projDir = URIUtils.resolveURIToPath(projUri);
            } catch (IOException e) {
            }
            String uniqueProjectName = WorkspaceUtils.getUniqueProjectName(defaultProjectName, projDir);
            // The base name is kept when no unique name is returned.
            if (uniqueProjectName != null) {            
                defaultProjectName = uniqueProjectName;
            }
            return defaultProjectName;
        }
        return null;
    }

    /**
     * Get a boolean property from a simple properties field of template
     */
    protected boolean    getPropertiesBoolean(IWriteableProjectDescriptor projectDesc, String key) {
        ITemplateDescriptor templDesc = getTemplateDescriptor(projectDesc);
        // False when no template descriptor is mapped for this project or the property is not
        // declared. Otherwise the property value is returned.
        if (templDesc == null) {
            return false;
        }
        
        return Boolean.TRUE.equals(templDesc.getProperty(key));        
    }

    protected boolean allowExistingProject(IWriteableProjectDescriptor projectDesc) {
        return getPropertiesBoolean(projectDesc, "allowsExistingProject"); //$NON-NLS-1$
    }
    
    protected boolean allowExistingLocation(IWriteableProjectDescriptor projectDesc) {
        // either declare that user input for location is allowed
        if (getPropertiesBoolean(projectDesc, "allowsExistingLocation")) { //$NON-NLS-1$
            return true;
        }
        // or it is implied by the existing location itself
        if (requiresExistingLocation(projectDesc)) {
            return true;
        }
        return false;
    }
    
    protected boolean requiresExistingLocation(IWriteableProjectDescriptor projectDesc) {
        return getPropertiesBoolean(projectDesc, "requiresExistingLocation"); //$NON-NLS-1$
    }
    
    protected LoadedTemplateInfo getTemplateInfo(IWriteableProjectDescriptor projectDesc) {
        ITemplateDescriptor templateDesc = templateDescs.get(projectDesc);
        if (templateDesc == null) {
            return null;
        }
        // containsKey is used rather than a null check, so a cached failed load is not retried.
        if (!templateInfoMap.containsKey(templateDesc)) {
            templateInfoMap.put(templateDesc, BaseTemplateProjectWizard.this.loadTemplate(templateDesc));        
        }
        return templateInfoMap.get(templateDesc);
    }
	
    /**
     * @return true only if selected template supports the creation of the project
     * to the location where an existing project already is.
     */
    @Override
    public boolean allowExistingProject() {
        return getPropertiesBoolean(getWriteableProjectDescriptor(), "allowsExistingProject"); //$NON-NLS-1$
    }

    @Override
    public boolean allowExistingLocation() {
        // either declare that user input for location is allowed
        if (getPropertiesBoolean(getWriteableProjectDescriptor(), "allowsExistingLocation")) { //$NON-NLS-1$
            return true;
        }
        // or it is implied by the existing location itself
        if (requiresExistingLocation()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean requiresExistingLocation() {
        return getPropertiesBoolean(getWriteableProjectDescriptor(), "requiresExistingLocation"); //$NON-NLS-1$
    }
    
}
