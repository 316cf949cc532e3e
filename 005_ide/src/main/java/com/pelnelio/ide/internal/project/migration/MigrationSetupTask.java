/*
 * Setup task that offers the migration wizard. It is applicable once P2InstallerUtils reports that
 * the first-time install is complete. Invoking it opens a MigrationWizard in a WizardDialog on the
 * active shell, at a page size of 400 by 250. It ignores the progress monitor.
 */
package com.pelnelio.ide.internal.project.migration;

import com.pelnelio.ide.internal.api.core.ISetupTask;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.api.ui.SWTUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * Setup task that opens the migration wizard.
 */
public class MigrationSetupTask implements ISetupTask {

	@Override
	public String getId() {
		return "migrationSetupTask"; //$NON-NLS-1$
	}

	@Override
	public String getName() {
		return "Migrate from Simplicity Studio v2";
	}

	@Override
	public String getLabel() {
		return getName();
	}

	@Override
	public String getDescription() {
		return "Open a wizard to help migrate projects and settings from your previous installation.";
	}
	
	/**
	 * Left empty, so the task does nothing automatically and acts only when invoke is called.
	 */
	@Override
	public void tryAutoSetup(IProgressMonitor monitor) throws CoreException {
	}
	
	@Override
	public boolean isApplicable() {
		// the first time install is complete
		return P2InstallerUtils.isFirstTimeInstallComplete();
	}

	@Override
	public boolean isProvided() {
		return true;
	}
	
	@Override
	public void invoke(IProgressMonitor monitor) throws CoreException {

		
				IWizard migrationWizard = new MigrationWizard();
				WizardDialog wizardDialog = new WizardDialog(SWTUtils.getActiveShell(), migrationWizard);
				wizardDialog.setPageSize(400, 250);
				// By default a JFace WizardDialog blocks here until the wizard is closed.
				wizardDialog.open();
	}
	
	@Override
	public int getPriority() {
		return 0;
	}

}
