/*
 * Sets up the empty-project type wizard on top of the base empty-project pages. Once the base
 * pages exist, it looks up the simple project template for the wizard's part and SDK, gives it the
 * default name "emptyProject" and marks the new project as an executable build. It then binds the
 * template to the parent wizard's writeable descriptor. Each construction also reports a
 * wizard-opened usage event.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.core.ExceptionUtils;
import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplateDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.TemplateUtils;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.usage.core.IUsageDataManager;
import com.pelnelio.ide.internal.project.core.Activator;
import com.pelnelio.ide.part.core.IPart;

public class EmptyProjectWizard extends BaseEmptyProjectWizard{

    public EmptyProjectWizard(IProjectWizard parentWizard) {
        super(parentWizard);
        
        // report usage analytics
        IUsageDataManager.INSTANCE.fireWizardOpened("com.pelnelio.ide.project.ui.emptyProjectWizard"); //$NON-NLS-1$
    }

    @Override
    public void addPages() {
        super.addPages();
        
        ITemplateDescriptor emptyTempl = getTemplate(getPart(), getSDK());
        if (emptyTempl == null) {
            // Returning early leaves no template mapped to the project descriptor.
            return;
        }
        // The cast requires the parent wizard's descriptor to be a new-project descriptor, or a
        // ClassCastException is thrown.
        INewProjectDescriptor newProjectDesc = (INewProjectDescriptor) parentWizard.getWriteableProjectDescriptor();
		((IWriteableDescriptor)emptyTempl).setProperty("defaultName", "emptyProject");//$NON-NLS-1$ //$NON-NLS-2$
        newProjectDesc.setBuildArtifactType(IProjectDescriptor.BuildArtifactType.EXE);
        // This must come after the property and artifact settings, because setTemplateDescriptor
        // loads the template and derives the default project name from it.
        setTemplateDescriptor(newProjectDesc, emptyTempl);
    }

    /**
     * Utility to get the empty template for corresponding SDK and part.
     * @param part the target part
     * @param sdk the SDK providing the template
     * @return the empty project template, or null if none could be found
     */
    public static ITemplateDescriptor getTemplate(IPart part, ISDK sdk) {
        ITemplateDescriptor emptyTempl;
        
        // Both part and SDK are required. If either is null, an error with a short stack is logged
        // and null is returned.
        if (sdk != null && part != null) {            
            emptyTempl = TemplateUtils.getSimpleProjectTemplate(sdk, part);
            // A missing template is logged with the SDK and part ids, and null still flows out
            // through emptyTempl.
            if (emptyTempl == null) {
                Activator.reporter.logError("Failed to create template for empty project wizard! SDK: " + sdk.getId() + " Part: " + part.getId(), ExceptionUtils.newMinimalStackException()); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } else {
            Activator.reporter.logError("Failed to get SDK or part from wizard!", ExceptionUtils.newMinimalStackException()); //$NON-NLS-1$
            return null;
        }
        return emptyTempl;
    }      
}
