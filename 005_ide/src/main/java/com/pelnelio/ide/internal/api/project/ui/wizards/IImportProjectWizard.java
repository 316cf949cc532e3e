package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.project.core.IImportProjectDescriptor;

/**
 * Interface for wizards that
 * returns IImportProjectDescriptor[]
 *
 * @see {@link IImportProjectDescriptor[]}
 *
 *
 */
public interface IImportProjectWizard
{

    /**
     * Returns one descriptor for each project this wizard will import.
     */
    public IImportProjectDescriptor[] getImportProjectDescriptors();
}
