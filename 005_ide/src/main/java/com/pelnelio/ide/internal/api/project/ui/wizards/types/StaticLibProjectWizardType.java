/*
 * Provides the static-library project type by creating a static library wizard for the main
 * wizard, keeping the base class's acceptance, label and default-SDK behaviour.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards.types;

import com.pelnelio.ide.internal.api.project.ui.wizards.IProjectWizard;
import com.pelnelio.ide.internal.api.project.ui.wizards.StaticLibProjectWizard;

import org.eclipse.jface.wizard.IWizard;

/**
 * Project wizard type for static library projects.
 * 
 */
public class StaticLibProjectWizardType extends BaseProjectWizardTypeProvider {

	@Override
	public IWizard createTypeWizard(IProjectWizard mainWizard) {
		return new StaticLibProjectWizard(mainWizard);
	}

}
