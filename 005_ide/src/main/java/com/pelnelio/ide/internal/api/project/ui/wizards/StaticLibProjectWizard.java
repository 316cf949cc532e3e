/*
 * Sub-wizard that sets up a static library project. It shows a location page and a configuration
 * page and, while adding them, binds the parent wizard's project descriptor to the static library
 * template. Opening it records a usage event under its wizard identifier.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplateDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.TemplateUtils;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.ProjectChooseConfigsPage;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.ProjectLocationAndImportModePage;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.ProjectLocationSelectionPage;
import com.pelnelio.ide.internal.api.usage.core.IUsageDataManager;

public class StaticLibProjectWizard extends BaseTemplateProjectWizard {
    private ProjectLocationSelectionPage projectLocationPage;
    private ProjectChooseConfigsPage projectConfigsPage;

    public StaticLibProjectWizard(IProjectWizard parentWizard) {
        super(parentWizard);

        IUsageDataManager.INSTANCE.fireWizardOpened("com.pelnelio.ide.project.ui.staticLibraryProjectWizard");
    }

    @Override
    protected ProjectLocationSelectionPage getProjectLocationPage() {
        return this.projectLocationPage;
    }

    @Override
    public void addPages() {
        projectLocationPage = new ProjectLocationAndImportModePage();
        addPage(projectLocationPage);

        projectConfigsPage = new ProjectChooseConfigsPage();
        addPage(projectConfigsPage);

        INewProjectDescriptor newProjectDesc = (INewProjectDescriptor) parentWizard.getWriteableProjectDescriptor();
        ITemplateDescriptor staticLibTempl = TemplateUtils.getStaticLibraryTemplate();
        ((IWriteableDescriptor)staticLibTempl).setProperty("defaultName", "staticLibrary");
        setTemplateDescriptor(newProjectDesc, staticLibTempl);

        // This runs after setTemplateDescriptor, so any artifact type that call sets is replaced
        // by STATIC_LIB.
        newProjectDesc.setBuildArtifactType(IProjectDescriptor.BuildArtifactType.STATIC_LIB);
    }

}
