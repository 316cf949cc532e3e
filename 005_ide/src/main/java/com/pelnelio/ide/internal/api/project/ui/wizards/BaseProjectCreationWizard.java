/*
 * Base for single-project creation wizards: it disables the progress monitor, uses the project
 * type id as the dialog-settings section, shows Previous/Next buttons and hides the working-set
 * group.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.project.core.IProjectType;

public abstract class BaseProjectCreationWizard extends
		BaseSlsResourceCreationWizard implements IBaseProjectWizard {

	public BaseProjectCreationWizard() {
		setNeedsProgressMonitor(false);
	}

	@Override
	protected String getSettingsSectionId() {
		// Without a project type there is no settings section id.
		if (getProjectType() == null)
			return null;
		return getProjectType().getId();
	}

	protected abstract IProjectType getProjectType();

	@Override
	public boolean needsPreviousAndNextButtons() {
		return true;
	}

	@Override
	public boolean showWorkingSetGroup() {
		// Don't show the working sets group
		return false;
	}

	@Override
	public String[] getWorkingSetGroups() {
		return new String[0];
	}

}
