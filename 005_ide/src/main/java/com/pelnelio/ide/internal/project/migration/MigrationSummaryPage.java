/*
 * Last wizard page. It shows the collected choices as data.toString() in a scrollable label. When
 * the page is shown it sets the data's valid flag, and when it is hidden it clears that flag. The
 * migration wizards' canFinish reads this flag, so Finish is offered only while this page is
 * visible.
 */
package com.pelnelio.ide.internal.project.migration;

import com.pelnelio.ide.internal.project.ui.internationalization.Messages;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MigrationSummaryPage extends WizardPage {

	private Label summaryLabel;
	private ScrolledComposite scroller;

	private MigrationWizardData data;

	protected MigrationSummaryPage(MigrationWizardData data) {
		super("summaryPage");

		this.data = data;

		setTitle(Messages.getString("MigrationSummaryPage.titleSummary")); //$NON-NLS-1$
		setDescription(Messages.getString("MigrationSummaryPage.textMigrateEnvironment")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		scroller = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(scroller);

		summaryLabel = new Label(scroller, SWT.NONE);

		scroller.setContent(summaryLabel);

		setControl(scroller);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			summaryLabel.setText(data.toString());
			// A ScrolledComposite does not size its content, so the label is sized to its text
			// each time the page is shown.
			Point size = summaryLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			summaryLabel.setSize(size);
			
			// Warns when the projects will be changed in place rather than copied.
			if (!data.isCopyProjects()) {
				setMessage(Messages.getString("MigrationSummaryPage.textProjectsConverted"), IMessageProvider.WARNING); //$NON-NLS-1$
			} else {
				setMessage(null);
			}

			data.setValid(true);
		} else {
			data.setValid(false);
		}

		// Makes the container ask canFinish again now that the valid flag has changed.
		getContainer().updateButtons();
	}
}
