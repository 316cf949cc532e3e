package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;

/**
 * Interface for wizards that 
 * returns ONE IWriteableProjectDescriptor
 * 
 * @see {@link IWriteableProjectDescriptor} 
 * 
 *
 */
public interface IProjectWizard extends IBaseProjectWizard
{
	/**
	 * The single descriptor this wizard fills in.
	 */
	IWriteableProjectDescriptor getWriteableProjectDescriptor();
	boolean allowExistingProject();
	/**
	 * Location rules: an existing location may be allowed, or may be required.
	 */
	boolean allowExistingLocation();
	boolean requiresExistingLocation();
}
