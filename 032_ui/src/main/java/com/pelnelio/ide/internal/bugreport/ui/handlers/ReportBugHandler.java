/*
 * Opens a wizard dialog that hosts the bug report main wizard. The dialog is parented to the shell
 * that was active when the command ran.
 */
package com.pelnelio.ide.internal.bugreport.ui.handlers;

import com.pelnelio.ide.internal.bugreport.ui.wizards.BugReportMainWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Command handler that opens the bug report wizard.
 */
public class ReportBugHandler extends AbstractHandler {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		WizardDialog wizardDialog = new WizardDialog(
				HandlerUtil.getActiveShell(event), new BugReportMainWizard());
		
		wizardDialog.open();
		
		// Nothing is returned to the command framework, and the dialog's return code from open()
		// is ignored.
		return null;
	}
}
