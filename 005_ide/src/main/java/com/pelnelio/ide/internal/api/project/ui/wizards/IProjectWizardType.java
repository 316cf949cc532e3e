package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.core.IDescribable;

import org.eclipse.core.runtime.CoreException;

/**
 * A describable project wizard type that supplies its provider.
 */
public interface IProjectWizardType extends IDescribable
{
    /**
     * Getting the provider can fail with CoreException, which callers must handle.
     */
    IProjectWizardTypeProvider getProvider() throws CoreException;
}
