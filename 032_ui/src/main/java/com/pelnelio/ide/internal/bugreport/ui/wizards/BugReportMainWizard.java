/*
 * Wraps a single account selection page whose chosen service wizard takes over after Next. Back
 * and Next are always shown, and Finish stays disabled because canFinish answers false.
 */
package com.pelnelio.ide.internal.bugreport.ui.wizards;

import org.eclipse.jface.wizard.Wizard;

/**
 * The main wizard for the bug report feature.
 */
public class BugReportMainWizard extends Wizard {
	@Override
	public void addPages() {
		BugReportAccountSelectionPage selectionPage = new BugReportAccountSelectionPage(
				"Bug Report");
		selectionPage.setDescription("");
		addPage(selectionPage);

		this.setForcePreviousAndNextButtons(true);
		this.setNeedsProgressMonitor(true);
	}

	@Override
	public boolean performFinish() {
		return true;
	}

	@Override
	public boolean canFinish() {
		return false;
	}
}
