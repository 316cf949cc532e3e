package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplate;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplateDescriptor;

import org.eclipse.jface.wizard.IWizard;

/**
 * Project Template Descriptor
 * - Handles the relationship between templates and project setup wizard
 *
 * A template wizard should return a
 * Project Template representation
 *
 *
 *
 */
public interface ITemplateWizard extends IWizard
{
    /**
     * Resolves the template descriptor that belongs to the given project descriptor.
     */
    ITemplateDescriptor getTemplateDescriptor(IWriteableProjectDescriptor writeableProjectDescriptor);
    /**
     * Assigns a template descriptor to a new project descriptor before the template is used.
     */
    void setTemplateDescriptor(INewProjectDescriptor descriptor, ITemplateDescriptor templateDescr);

    /**
     * @param descriptor
     * @return an ITemplate object for the descriptor
     */
    ITemplate getTemplate(final INewProjectDescriptor descriptor);
}
