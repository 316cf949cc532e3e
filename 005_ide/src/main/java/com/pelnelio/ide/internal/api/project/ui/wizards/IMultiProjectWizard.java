package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;

import java.util.List;

/**
 * Interface for wizards that
 * returns IWriteableProjectDescriptor[]
 *
 * @see {@link IWriteableProjectDescriptor[]}
 *
 */
public interface IMultiProjectWizard extends IBaseProjectWizard
{

    /**
     * Descriptor for the root of the set of projects.
     */
    IWriteableProjectDescriptor getRootProjectDescriptor();

    /**
     * Descriptors of the individual projects this wizard produces.
     */
    List<IWriteableProjectDescriptor> getProjectDescriptors();
}
