/*
 * Wizard page that asks how the migrated projects' SDK should be handled, through four radio
 * buttons, and records the answer in the shared MigrationWizardData. Each radio selection and each
 * edit of the location text runs validate(), which writes the option and location into the data
 * and sets whether the page is complete. For the locate option, validate() scans the typed
 * directory through the wizard container. It stores either the path or Path.EMPTY. The outcome is
 * passed back to the page through setUIState on the display thread. createControl must have run
 * before validate(), because validate() reads the radio widgets.
 */
package com.pelnelio.ide.internal.project.migration;

import com.pelnelio.ide.internal.project.core.migration.MigrateSdkOptions;
import com.pelnelio.ide.internal.project.core.migration.SDKMigrationUtils;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MigrationSDKsPage extends WizardPage {
	 
	/**
	 * Holds the location text and the browse button; enableAll keeps it and its children enabled
	 * only while the locate radio is selected.
	 */
	private Composite locateComposite;
	private Button locateRadio;
	private Button switchRadio;
	private Button nothingRadio;
	private Button installRadio;
	private Text locationText;

	/**
	 * Shared with the other wizard pages; this page writes only the SDK option and the SDK
	 * location.
	 */
	private MigrationWizardData data;

	public MigrationSDKsPage(MigrationWizardData data) {
		super("sdksPage");

		this.data = data;

		setTitle(Messages.getString("MigrationSDKsPage.titleSDKMigration")); //$NON-NLS-1$
		setDescription(Messages.getString("MigrationSDKsPage.textMigrateYourEnvironment")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(composite);

		Label titleLabel = new Label(composite, SWT.NONE);
		titleLabel.setFont(JFaceResources.getBannerFont());
		titleLabel.setText(Messages.getString("MigrationSDKsPage.labelSDKNewVersion") + "\n" + Messages.getString("MigrationSDKsPage.labelProjectsUseV2SDK")); //$NON-NLS-1$ //$NON-NLS-2$

		Label instructionLabel = new Label(composite, SWT.NONE);
		GridDataFactory.swtDefaults().indent(10,10).applyTo(instructionLabel);
		instructionLabel.setText(Messages.getString("MigrationSDKsPage.labelWhatToDo")); //$NON-NLS-1$

		switchRadio = new Button(composite, SWT.RADIO);
		GridDataFactory.swtDefaults().indent(20,10).applyTo(switchRadio);
		switchRadio.setText(MigrateSdkOptions.SWITCH_TO_NEW_SDK.getTitle());
		// Selected by default, so the validate() call at the end of createControl records
		// SWITCH_TO_NEW_SDK and starts with the page complete.
		switchRadio.setSelection(true);
		switchRadio.addSelectionListener(new RadioSelectionHandler(switchRadio));

		nothingRadio = new Button(composite, SWT.RADIO);
		GridDataFactory.swtDefaults().indent(20,10).applyTo(nothingRadio);
		nothingRadio.setText(MigrateSdkOptions.LEAVE_PROJECT_SETTINGS_ALONE.getTitle());
		nothingRadio.addSelectionListener(new RadioSelectionHandler(nothingRadio));
		
		installRadio = new Button(composite, SWT.RADIO);
		GridDataFactory.swtDefaults().indent(20,10).applyTo(installRadio);
		installRadio.setText(MigrateSdkOptions.INSTALL_AND_USE_ORIGINAL_SDK.getTitle());
		installRadio.addSelectionListener(new RadioSelectionHandler(installRadio));
		
		locateRadio = new Button(composite, SWT.RADIO);
		GridDataFactory.swtDefaults().indent(20,10).applyTo(locateRadio);
		locateRadio.setText(MigrateSdkOptions.LOCATE_AND_USE_ORIGINAL_SDK.getTitle());
		// Extends the common handler: after the base validation it clears the location when the
		// radio loses selection, and it enables or disables the location controls. Clearing the
		// text fires the modify listener, so validate() runs once more.
		locateRadio.addSelectionListener(new RadioSelectionHandler(locateRadio) {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				
				boolean selection = locateRadio.getSelection(); 
				
				if (!selection) {
					locationText.setText(""); //$NON-NLS-1$
				}
				
				enableAll(locateComposite, selection);
			}
		});
		
		locateComposite = new Composite(composite, SWT.NONE);
		GridDataFactory.fillDefaults().indent(40,5).grab(true,true).applyTo(locateComposite);
		GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(0, 30, 0, 0).applyTo(locateComposite);
		

		locationText = new Text(locateComposite, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(locationText);

		// Every edit re-validates. While locate is selected, each changed path that differs from
		// the stored location starts a new scan.
		locationText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
		
		Button browse = new Button(locateComposite, SWT.PUSH);
		browse.setText(Messages.getString("MigrationSDKsPage.buttonBrowse")); //$NON-NLS-1$
		
		// The locate radio starts unselected, so the location controls start disabled.
		enableAll(locateComposite, locateRadio.getSelection());
		
		browse.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// The dialog opens at the current text when there is any. A cancelled dialog
				// returns null and leaves the text as it was. A chosen directory is written into
				// the text, which triggers validation through the modify listener.
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				dialog.setText(Messages.getString("MigrationSDKsPage.buttonBrowseToV2SDK")); //$NON-NLS-1$
				
				String text = locationText.getText();
				
				if (!text.isEmpty()) {
					dialog.setFilterPath(text);
				}
				
				String directory = dialog.open();
				
				if (directory != null) {
					locationText.setText(directory);	
				}
			}
		});
		

		validate();

		setControl(composite);
	}
	
	/**
	 * SWT sends selection events to the radio that lost selection as well as to the one that
	 * gained it. Only the selected one validates, so each switch between options validates once
	 * from here.
	 */
	private class RadioSelectionHandler extends SelectionAdapter {
		
		private Button radio;
		
		public RadioSelectionHandler(Button radio) {
			this.radio = radio;
		}
		
		public void widgetSelected(SelectionEvent e) {
			
			if (radio.getSelection()) {
				validate();				
			}
		}
	}
	
	/**
	 * Sets the enablement on the control and recursively on every descendant, so the controls
	 * inside a composite grey out along with it.
	 */
	private void enableAll(Control control, boolean enable) {
		control.setEnabled(enable);
		
		if (control instanceof Composite) {
			Composite composite = (Composite) control;
			
			for (Control child : composite.getChildren()) {
				enableAll(child, enable);
			}
		}
	}

	/**
	 * Each of the first three options stores its option, clears the SDK location and any message,
	 * and marks the page complete. The locate option needs a directory scan before the page can
	 * complete.
	 */
	private void validate() {
		
		if (switchRadio.getSelection()) {
			data.setSdkOption(MigrateSdkOptions.SWITCH_TO_NEW_SDK);
			data.setSdkLocation(null);
			setMessage(null);
			setPageComplete(true);	
		} else if (nothingRadio.getSelection()) {
			data.setSdkOption(MigrateSdkOptions.LEAVE_PROJECT_SETTINGS_ALONE);
			data.setSdkLocation(null);
			setMessage(null);
			setPageComplete(true);			
		} else if (installRadio.getSelection()) {
			data.setSdkOption(MigrateSdkOptions.INSTALL_AND_USE_ORIGINAL_SDK);
			data.setSdkLocation(null);
			setMessage(null);
			setPageComplete(true);			
		} else if (locateRadio.getSelection()) {
			
			// The page stays incomplete until a valid SDK is confirmed below.
			setPageComplete(false);
			
			IPath path = Path.fromOSString(locationText.getText());
			
			// This is null after one of the other options, Path.EMPTY after a failed scan, and the
			// scanned path after a successful one.
			IPath oldPath = data.getSdkLocation();
			
			// A path equal to the stored location is not scanned again; the page is complete when
			// that location was found valid. The comparison uses File equality.
			if (oldPath != null && path.toFile().equals(oldPath.toFile())) {
				// isEmpty tells the Path.EMPTY marker left by a failed scan apart from a location
				// that was found valid.
				setPageComplete(!oldPath.isEmpty());
				return;				
			}
			
			try {
				// fork=false runs the scan on the UI thread, and cancelable=false gives no cancel
				// button. The page state is therefore set through setUIState, which queues the
				// update on the display thread.
				getContainer().run(false, false, new IRunnableWithProgress() {
					
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						
						File file = path.toFile();
				
						// The location is valid only when it is an existing directory that has a
						// parent directory, so it is not a filesystem root, and SDKMigrationUtils
						// finds the SDK inside it.
						boolean isValid = file.isDirectory() && file.getParentFile() != null && SDKMigrationUtils.contains8051v2SDK(file, monitor);
						
						if (!isValid) {
							setUIState(false, Messages.getString("MigrationSDKsPage.textInvalidSDKLocation"), IMessageProvider.ERROR); //$NON-NLS-1$
							// Storing Path.EMPTY keeps the same text from being scanned again, and
							// the page stays incomplete for it.
							data.setSdkLocation(Path.EMPTY);
						} else {
							setUIState(true, null, IMessageProvider.NONE);
							// The locate option is written into the data only when the scan
							// succeeds.
							data.setSdkOption(MigrateSdkOptions.LOCATE_AND_USE_ORIGINAL_SDK);
							data.setSdkLocation(path);
						}
					}
				});
			} catch (Exception e) {
				
				// Clearing the text fires the modify listener, which runs validate() again before
				// the error message below is set.
				locationText.setText("");
				

				Throwable cause = e.getCause();
				
				// An InvocationTargetException from the runnable carries the real failure as its
				// cause. Without a cause, the exception's own string is shown.
				String message = cause != null ? cause.getMessage() : e.toString();
							
				setMessage(MessageFormat.format(Messages.getString("MigrationSDKsPage.textUnfinishedOperation"), message), IMessageProvider.ERROR); //$NON-NLS-1$
				setPageComplete(false);
				
				
			}
		}
	}
	
	/**
	 * The values are captured as finals and applied later on the display thread.
	 */
	private void setUIState(final boolean complete, final String message, final int messageType) {
		
		getShell().getDisplay().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				setMessage(message, messageType);
				setPageComplete(complete);				
			}
		});
	}
}
