package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;

import org.eclipse.jface.wizard.IWizard;

/**
 *
 * Taking care of a specific ProjectWizardType
 *
 *
 */
public interface IProjectWizardTypeProvider
{
    /**
     * Create a subwizard, if any, for this projectwizard type.
     * @param parentWizard
     * @return subwizard (or null if no subpage)
     */
    IWizard createTypeWizard(IProjectWizard parentWizard);

    /**
     * Just before finish
     * If you need to modify the WriteableProjectDescriptor earlier than that,
     * then consider doing this on the typeWizardPage
     * by casting from IWizardPage to IProjectTypeWizardPage.
     *
     * @param writeableProjectDescriptor
     */
    void updateWriteableProjectDescriptor(IWriteableProjectDescriptor writeableProjectDescriptor);

    /**
     * Will this project type be allowed onto the table
     *
     * @param projectSetupTypeInfo
     */
    boolean acceptProjectTypeFor(ProjectSetupTypeInfo projectSetupTypeInfo);

    /**
     * Optionally override the label presented for this project type
     *
     * May return a null value if no override is needed/wanted
     */
    String getLabelOverride(ProjectSetupTypeInfo projectSetupTypeInfo);
}
