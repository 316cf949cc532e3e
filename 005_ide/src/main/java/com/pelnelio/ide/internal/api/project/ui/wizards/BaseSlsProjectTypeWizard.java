/*
 * Child wizard for one project type. It hands its descriptor, dialog settings, cancel handling and
 * working-set options to the parent wizard that launched it.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.ui.util.SLSProjectHandlerEngine;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.PlatformUI;

public abstract class BaseSlsProjectTypeWizard extends
		BaseSlsProjectCreationWizard implements IProjectWizard,
		SLSProjectHandlerEngine.IProjectCreatedListener {

	protected IProjectWizard parentWizard;

	public BaseSlsProjectTypeWizard(IProjectWizard parentWizard) {
		this.parentWizard = parentWizard;
		init(PlatformUI.getWorkbench(), getSelection());
		this.setWindowTitle(parentWizard.getWindowTitle());
		// Enables the progress monitor for the container run started in performFinish.
		this.setNeedsProgressMonitor(true);
	}

	@Override
	public boolean performCancel() {
		return this.getParentWizard().performCancel();
	}

	@Override
	public IDialogSettings getDialogSettings() {
		return getParentWizard().getDialogSettings();
	}

	public IWizard getParentWizard() {

		return parentWizard;
	}

	@Override
	public IWriteableProjectDescriptor getWriteableProjectDescriptor() {
		return parentWizard.getWriteableProjectDescriptor();
	}

	@Override
	public boolean showWorkingSetGroup() {
		return parentWizard.showWorkingSetGroup();
	}

	@Override
	public String[] getWorkingSetGroups() {
		return parentWizard.getWorkingSetGroups();
	}

	@Override
	protected String getSettingsSectionId() {
		// Takes the name of the parent's settings section, while getDialogSettings already returns
		// the parent's settings directly.
		return getParentWizard().getDialogSettings().getName();
	}

}
