/*
 * Sub-wizard for creating a project from a template or example: a template selection page comes
 * first, then a location page and a configuration page. initTemplateHeader and initTemplateFilter
 * only store their values, which reach the selection page when addPages runs, so they must be
 * called before it. Pages contributed by the chosen template are spliced in after the selection
 * page through getNextPage. Choosing a template marks the project as an executable.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplateDescriptor;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.ProjectChooseConfigsPage;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.ProjectLocationAndImportModePage;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.ProjectLocationSelectionPage;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.TemplateSelectionPage;
import com.pelnelio.ide.internal.api.usage.core.IUsageDataManager;

import org.eclipse.jface.wizard.IWizardPage;

public class TemplateProjectWizard extends BaseTemplateProjectWizard {
    private String description;

    private String title;
    protected ProjectLocationSelectionPage projectLocationPage;

    /* filters out unwanted templates on the template selection page */
    private ITypedFilter<ITemplateDescriptor> templateFilter;

    /* label for the filter */
    private String templateFilterLabel;
    protected TemplateSelectionPage templateSelectionPage;
    protected ProjectChooseConfigsPage projectConfigsPage;

    public TemplateProjectWizard(IProjectWizard parentWizard) {
        super(parentWizard);

        IUsageDataManager.INSTANCE.fireWizardOpened("com.pelnelio.ide.project.ui.exampleWizardType");
        this.setWindowTitle(parentWizard.getWindowTitle());
    }

    @Override
    protected String getSettingsSectionId() {
        // Uses the name of the parent wizard's dialog settings as the section id, so both wizards
        // store their settings under the same section.
        return getParentWizard().getDialogSettings().getName();
    }

    public void initTemplateHeader(final String title, final String description) {
        this.title = title;
        this.description = description;
    }

    public void initTemplateFilter(ITypedFilter<ITemplateDescriptor> templateFilter, String templateFilterLabel) {
        this.templateFilter = templateFilter;
        this.templateFilterLabel = templateFilterLabel;
    }

    @Override
    public void addPages() {

        templateSelectionPage = new TemplateSelectionPage(title, description);
        templateSelectionPage.setFilterBehavior(templateFilter, templateFilterLabel);
        addPage(templateSelectionPage);

        projectLocationPage = new ProjectLocationAndImportModePage();
        addPage(projectLocationPage);

        projectConfigsPage = new ProjectChooseConfigsPage();
        addPage(projectConfigsPage);
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        // When no template info is returned, the default page order applies.
        final LoadedTemplateInfo templateInfo = getTemplateInfo(getWriteableProjectDescriptor());

        if (templateInfo != null) {
            final int templatePageIndex = templateInfo.templatePages != null ? templateInfo.templatePages.indexOf(page)
                    : -1;

            // With two template pages P0 and P1, the selection page leads to P0 and P0 leads to
            // P1. P1 then asks the base class for the page after the selection page, which in the
            // order addPages used is the location page.
            if (page == templateSelectionPage) {
                if (templateInfo.templatePages != null)
                    return templateInfo.templatePages.get(0);
            }
            else if (templatePageIndex >= 0) {
                if (templatePageIndex + 1 < templateInfo.templatePages.size())
                    return templateInfo.templatePages.get(templatePageIndex + 1);
                else
                    return super.getNextPage(templateSelectionPage);
            }
        }

        return super.getNextPage(page);
    }

    @Override
    protected ProjectLocationSelectionPage getProjectLocationPage() {
        return projectLocationPage;
    }

    @Override
    public void setTemplateDescriptor(INewProjectDescriptor projectDesc, ITemplateDescriptor template) {
        super.setTemplateDescriptor(projectDesc, template);

        // Set after the base call, so selecting a template gives an executable artifact type.
        projectDesc.setBuildArtifactType(IProjectDescriptor.BuildArtifactType.EXE);

        // getContainer is null until the wizard is placed in a dialog. Once it is, updateButtons
        // refreshes Next and Finish for the new template.
        if (getContainer() != null)
            getContainer().updateButtons();
    }
}
