/*
 * Wizard page where the user picks the workspace whose projects will be migrated. Typing in the
 * location field, or choosing a folder in the browse dialog, triggers validation. Validation
 * stores the location in the shared MigrationWizardData only when ProjectMigrationUtils accepts it
 * as a workspace, and stores null otherwise. Page completeness follows the same result, so the
 * wizard cannot advance from an invalid location. createControl must run before setVisible,
 * because setVisible writes into the location field it creates.
 */
package com.pelnelio.ide.internal.project.migration;

import com.pelnelio.ide.internal.project.core.migration.projects.ProjectMigrationUtils;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MigrationIntroPage extends WizardPage {

	private Text locationText;
	private MigrationWizardData data;
	/**
	 * Stays true until the page is first shown, then is cleared so the default fill happens once.
	 */
	private boolean firstTime = true;

	protected MigrationIntroPage(MigrationWizardData data) {
		super("introPage"); //$NON-NLS-1$

		this.data = data;
		setTitle(Messages.getString("MigrationIntroPage.titleWorkspaceSelection")); //$NON-NLS-1$
		setDescription(Messages.getString("MigrationIntroPage.textMigrateYourEnvironment")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(control);
		
		Label infoLabel = new Label(control,SWT.WRAP);
		infoLabel.setFont(JFaceResources.getBannerFont());
		GridDataFactory.swtDefaults().grab(true, false).applyTo(infoLabel);
		infoLabel.setText(Messages.getString("MigrationIntroPage.labelMigrateProjects")+ //$NON-NLS-1$
				"\n\n"+ //$NON-NLS-1$
				Messages.getString("MigrationIntroPage.labelCopyProjects")); //$NON-NLS-1$

		Label separator = new Label(control, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().indent(0, 20).applyTo(separator);

		// This section creates locationText, which setVisible and validate both use.
		createBrowseSection(control);

		setControl(control);

	}

	private void createBrowseSection(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(c);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(c);

		Label selectLabel = new Label(c, SWT.NONE);
		selectLabel.setText(Messages.getString("MigrationIntroPage.labelSelectLocation")); //$NON-NLS-1$
		GridDataFactory.swtDefaults().span(3, 1).applyTo(selectLabel);

		Label locationLabel = new Label(c, SWT.NONE);
		locationLabel.setText(Messages.getString("MigrationIntroPage.labelLocation")); //$NON-NLS-1$

		locationText = new Text(c, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(locationText);
		locationText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});

		Button browseButton = new Button(c, SWT.PUSH);
		browseButton.setText(Messages.getString("MigrationIntroPage.buttonBrowse")); //$NON-NLS-1$
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				dialog.setText(Messages.getString("MigrationIntroPage.buttonBrowseWorkspace")); //$NON-NLS-1$
				String text = locationText.getText();
				// Opens the dialog at the folder already typed, if any. An empty field leaves the
				// dialog's own starting folder.
				if (!text.isEmpty()) {
					dialog.setFilterPath(text);
				}
				String directory = dialog.open();
				// A cancelled dialog returns null and leaves the field unchanged. A chosen folder
				// replaces the text, and the modify listener then revalidates it.
				if (directory != null) {
					locationText.setText(directory);
				}
			}
		});
	}

	@Override
	public void setVisible(boolean visible) {
		// Only the first showing fills in the default workspace. Going back to this page later
		// keeps whatever the user typed or browsed to.
		if (visible && firstTime) {
			// Set default workspace if user hasn't entered one yet
			locationText.setText(ProjectMigrationUtils.getDefaultWorkspace().toOSString());
			validate();
			firstTime = false;
		}
		super.setVisible(visible);
	}

	private void validate() {
		// Converts the raw text using the OS path rules. On failure the shared location is set to
		// null, so later readers of MigrationWizardData get null rather than the last valid path.
		IPath workspaceLocation = Path.fromOSString(locationText.getText());
		boolean isValid = ProjectMigrationUtils.isValidWorkspace(workspaceLocation);
		if (!isValid) {
			setMessage(Messages.getString("MigrationIntroPage.textInvalidWorkspace"), IMessageProvider.ERROR); //$NON-NLS-1$
			setPageComplete(false);
			data.setWorkspaceLocation(null);
		} else {
			setMessage(null);
			setPageComplete(true);
			data.setWorkspaceLocation(workspaceLocation);
		}
	}

}
