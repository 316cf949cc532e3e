package com.pelnelio.ide.internal.api.project.ui;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.project.ui.wizards.IProjectWizard;
import com.pelnelio.ide.internal.api.ui.DirectoryDialogHelper;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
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

/**
 * The project location part of a project wizard page: a "Use default location" check box, the
 * location field and a Browse button. The default location is the default base (a template's
 * required location, or the workspace) plus the project name; otherwise the location is what the
 * user entered. Changes are reported to the error reporter once {@link #setupEvents()} has run.
 */
public class SLSProjectContentsArea {

	private final IErrorMessageReporter errorReporter;

	private Button useDefaultsButton;
	private Text locationPathField;
	private Button browseButton;

	private String projectName = ""; //$NON-NLS-1$

	/** Base of the default location; null means the workspace root. */
	private IPath defaultBase;

	/** What the user entered for a non-default location, kept while the default is shown. */
	private String userPath = ""; //$NON-NLS-1$

	/**
	 * @param projectWizard the wizard of the page; its location rules are applied by the page
	 * @param errorReporter receives the location errors
	 */
	public SLSProjectContentsArea(IProjectWizard projectWizard, IErrorMessageReporter errorReporter) {
		this.errorReporter = errorReporter;
	}

	/**
	 * @param useDefault whether the default location is used at first
	 * @return the composite holding the controls
	 */
	public Composite createContents(Composite parent, boolean useDefault) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(composite);

		useDefaultsButton = new Button(composite, SWT.CHECK | SWT.RIGHT);
		useDefaultsButton.setText("Use default location"); //$NON-NLS-1$
		useDefaultsButton.setSelection(useDefault);
		GridDataFactory.fillDefaults().span(3, 1).applyTo(useDefaultsButton);

		Label locationLabel = new Label(composite, SWT.NONE);
		locationLabel.setText("Location:"); //$NON-NLS-1$

		locationPathField = new Text(composite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(locationPathField);

		browseButton = new Button(composite, SWT.PUSH);
		browseButton.setText("Browse..."); //$NON-NLS-1$

		updateFields();
		return composite;
	}

	/**
	 * Attaches the listeners of the controls; from then on every change is reported.
	 */
	public void setupEvents() {
		useDefaultsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateFields();
				reportLocation();
			}
		});
		locationPathField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (!isDefault()) {
					userPath = locationPathField.getText();
				}
				reportLocation();
			}
		});
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(locationPathField.getShell(), SWT.SHEET);
				dialog.setMessage("Select the project location."); //$NON-NLS-1$
				DirectoryDialogHelper.setFilterPathToExistingDirectory(dialog, locationPathField.getText().trim());
				String selected = dialog.open();
				if (selected != null) {
					locationPathField.setText(selected);
				}
			}
		});
	}

	/**
	 * Sets the base of the default location; null means the workspace root.
	 */
	public void setDefaultProjectLocation(IPath base) {
		this.defaultBase = base;
		updateFields();
	}

	/**
	 * Switches between the default location and the entered one.
	 */
	public void setDefaultLocation(boolean useDefault) {
		useDefaultsButton.setSelection(useDefault);
		updateFields();
	}

	public void updateProjectName(String name) {
		this.projectName = name != null ? name : ""; //$NON-NLS-1$
		updateFields();
	}

	/**
	 * @return the default base plus the project name
	 */
	public IPath getDefaultProjectLocation() {
		IPath base = defaultBase != null ? defaultBase : ResourcesPlugin.getWorkspace().getRoot().getLocation();
		return base.append(projectName);
	}

	/**
	 * @return the location the project will have
	 */
	public IPath getProjectLocation() {
		if (isDefault()) {
			return getDefaultProjectLocation();
		}
		return new Path(locationPathField.getText().trim());
	}

	/**
	 * @return an error message for the current location, or null if it can be used
	 */
	public String checkValidLocation() {
		if (isDefault() && defaultBase == null) {
			return null;
		}
		String location = locationPathField.getText().trim();
		if (TextUtils.isEmpty(location)) {
			return "Project location directory must be specified."; //$NON-NLS-1$
		}
		IPath path = new Path(location);
		if (!path.isAbsolute()) {
			return "Project location must be an absolute path."; //$NON-NLS-1$
		}
		if (!TextUtils.isEmpty(projectName)) {
			IStatus status = ResourcesPlugin.getWorkspace().validateProjectLocationURI(
					ResourcesPlugin.getWorkspace().getRoot().getProject(projectName), URIUtil.toURI(path));
			if (!status.isOK()) {
				return status.getMessage();
			}
		}
		return null;
	}

	private boolean isDefault() {
		return useDefaultsButton == null || useDefaultsButton.getSelection();
	}

	private void updateFields() {
		if (locationPathField == null || locationPathField.isDisposed()) {
			return;
		}
		boolean useDefault = isDefault();
		String text = useDefault ? getDefaultProjectLocation().toOSString() : userPath;
		if (!text.equals(locationPathField.getText())) {
			locationPathField.setText(text);
		}
		locationPathField.setEnabled(!useDefault);
		browseButton.setEnabled(!useDefault);
	}

	private void reportLocation() {
		errorReporter.reportMessage(checkValidLocation(), IMessageProvider.ERROR);
	}
}
