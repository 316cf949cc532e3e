/*
 * Collects a problem description and the path of a zip file on one wizard page. On Finish, both go
 * to LocalBugReportService, whose execute writes the zip. ReportPage owns the two Text fields, and
 * performFinish reads them directly, so it needs addPages and then createControl to have run
 * first. A failed status is shown on the page instead of closing the wizard.
 */
package com.pelnelio.ide.internal.bugreport.ui.wizards;

import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportService;
import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportServiceForUI;
import com.pelnelio.ide.internal.bugreport.core.bugreport.LocalBugReportService;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Nested wizard of the local service: one page for the description and the zip file to write.
 */
public class LocalBugReportWizard extends Wizard implements IBugReportServiceForUI {

	private LocalBugReportService service;
	private ReportPage page;

	public LocalBugReportWizard(LocalBugReportService service) {
		this.service = service;
		setWindowTitle("Bug Report");
	}

	@Override
	public void setService(IBugReportService service) {
		this.service = (LocalBugReportService) service;
	}

	@Override
	public IBugReportService getService() {
		return service;
	}

	@Override
	public void addPages() {
		// The page is created here, so performFinish works only after the wizard has called
		// addPages.
		page = new ReportPage();
		addPage(page);
	}

	/**
	 * Stays open with the service's error on the page when the file can't be written.
	 */
	@Override
	public boolean performFinish() {
		// The description may be empty; the service then writes an empty description.txt.
		service.setDescription(page.description.getText());
		service.setFile(page.file.getText());
		// Runs on the calling thread and blocks until the zip is written; no progress is shown.
		IStatus status = service.execute(new NullProgressMonitor());
		if (!status.isOK()) {
			page.setErrorMessage(status.getMessage());
			// Returning false keeps the wizard open, so the user can change the path and try
			// again.
			return false;
		}
		return true;
	}

	private static class ReportPage extends WizardPage {
		private Text description;
		private Text file;

		ReportPage() {
			super("Save Report");
			setTitle("Save Bug Report");
			setDescription("Describe the problem and choose the zip file that gets the description and the IDE's logs.");
			setPageComplete(false);
		}

		@Override
		public void createControl(Composite parent) {
			Composite comp = new Composite(parent, SWT.NONE);
			comp.setLayout(new GridLayout(1, false));
			new Label(comp, SWT.NONE).setText("Description:");
			description = new Text(comp, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
			description.setLayoutData(new GridData(GridData.FILL_BOTH));
			new Label(comp, SWT.NONE).setText("Zip file to write:");
			file = new Text(comp, SWT.BORDER);
			file.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Only emptiness is checked, so Finish stays off until the path field has text; a bad
			// path is reported later by execute.
			file.addModifyListener(e -> setPageComplete(!file.getText().isEmpty()));
			setControl(comp);
		}
	}

}
