/*
 * Shows a resizable title-area dialog that changes the kit, part and SDK of one or more build
 * configurations of a project. The constructor chooses singular or plural wording and finds or
 * creates the "stockBuildConfig" settings section that stores the dialog's bounds.
 * createDialogArea embeds a KitPartSDKSelectionComposite, whose status listener sets the error
 * message and enables or disables OK, and loads it with copies of the configurations held by a
 * second project handle. okPressed writes the chosen part and SDK ids into the descriptors,
 * matches them by id to the project's own configurations and has the composite apply the changes.
 */
package com.pelnelio.ide.internal.api.project.ui;

import com.pelnelio.ide.core.StatusBuilder;
import com.pelnelio.ide.internal.api.project.core.IBuildConfiguration;
import com.pelnelio.ide.internal.api.project.core.IBuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.Project;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.project.ui.Activator;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;
import com.pelnelio.ide.part.core.IPart;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog for editing the kit, part and SDK for one or more configurations
 */
@SuppressWarnings("restriction")
public class KitPartSDKEditingDialog extends TitleAreaDialog {

	private KitPartSDKSelectionComposite kitPartSdkSelector;
	private IDialogSettings dialogSettings;


	/**
	 * The edited configurations
	 */
	protected IBuildConfigurationDescriptor[] configs;

	private IProjectHandle project;


	private String title;
	private String itemNames;

	public KitPartSDKEditingDialog(Shell parentShell, IProjectHandle project, IBuildConfigurationDescriptor[] configs) {
		super(parentShell);
		this.project = project;
		this.configs = configs;
		
		// Only more than one configuration selects the plural wording; an empty array gets the
		// singular text.
		boolean multiple = configs.length > 1;
		itemNames = multiple ? Messages.getString("KitPartSDKEditingDialog.textBuildConfigs") : Messages.getString("KitPartSDKEditingDialog.textBuildConfig");
		title = MessageFormat.format(Messages.getString("KitPartSDKEditingDialog.titleEditBuildConfig"), itemNames);
		// The section is looked up first and created only when absent, so a size stored by an
		// earlier opening is reused through getDialogBoundsSettings.
		dialogSettings = Activator.getDefault().
					getDialogSettings().
						getSection("stockBuildConfig"); //$NON-NLS-1$
		if (dialogSettings == null) {
			dialogSettings = Activator.getDefault().
					getDialogSettings().
						addNewSection("stockBuildConfig"); //$NON-NLS-1$		
		} 		
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(getTitle()); 
	}


	@Override
	protected IDialogSettings getDialogBoundsSettings() {
		return dialogSettings;
	}

	@Override
	protected Point getInitialSize() {
		// Each dimension is forced only when no value is stored for it; for example, a stored
		// width with no stored height keeps the inherited width and sets the height to 500.
		Point pt = super.getInitialSize();
		
		// if first time through with no stored defaults
		// increase the size
		if (getDialogBoundsSettings().get("DIALOG_HEIGHT") == null) //$NON-NLS-1$
			pt.y = 500;
		if (getDialogBoundsSettings().get("DIALOG_WIDTH") == null) //$NON-NLS-1$
			pt.x = 600;
		return pt;
	}


	protected String getTitle() {
		return title;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);		
		GridLayoutFactory.fillDefaults().margins(6,6).applyTo(composite);
		setTitle(Messages.getString("KitPartSDKEditingDialog.titleChangeKitPartSDK")); //$NON-NLS-1$
		setMessage(MessageFormat.format(Messages.getString("KitPartSDKEditingDialog.messageEditParkSDKSelections"),itemNames.toLowerCase())); //$NON-NLS-1$
		
		kitPartSdkSelector = new KitPartSDKSelectionComposite(composite, false, new IStatusListener() {
			@Override
			public void statusChanged(IStatus status) {
				// A non-OK status is shown as one message whose parts are joined with newlines,
				// and OK stays enabled only while the status is OK.
				setErrorMessage(status.isOK() ? null : StatusBuilder.getMergedMessage(status, "\n").trim());  //$NON-NLS-1$
				getButton(IDialogConstants.OK_ID).setEnabled(status.isOK());
			}
		});
		
		GridDataFactory.fillDefaults().grab(true, true).applyTo(kitPartSdkSelector);

		try {
			// A second handle for the same project is put into edit mode and given copies of the
			// descriptors, so the composite reads these copies rather than the configurations of
			// the handle passed in.
			final IProjectHandle dummyHandle = project.getProjectType().createProjectHandle(Project.manager(),
					project.getProject());
			final IBuildConfiguration[] dummyConfigs = new IBuildConfiguration[configs.length];
			dummyHandle.edit();
			for (int i = 0; i < dummyConfigs.length; i++) {
				dummyConfigs[i] = dummyHandle.addBuildConfiguration(configs[i]);
			}
			// in case any listeners are attached to the selection composite, wait until exiting first
			// this method is invoked so the event issuing from the selection composite's final set configuration
			// are handled
			parent.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					kitPartSdkSelector.setConfiguration(dummyHandle, dummyConfigs);
				}
			});
		} catch (CoreException e) {
			// On failure the dialog still opens, but no configuration is ever given to the
			// composite.
			Activator.reporter.logAndShowError("Could not set up editing dialog", e);
		}
		
		return composite;
	}		
	
	@Override
	protected void okPressed() {
		// Each descriptor gets the part and SDK ids, but not the kit. Descriptors with no project
		// configuration of the same id are skipped, so the array passed on can be shorter than
		// configs.
		List<IBuildConfiguration> selectedConfs = new ArrayList<IBuildConfiguration>(configs.length);
		for (IBuildConfigurationDescriptor conf :  configs){
			conf.setPartId(getPartId());
			conf.setSdkId(getSdkId());
			for (IBuildConfiguration projectConf : project.getBuildConfigurations()) {
				if (projectConf.getId().equals(conf.getId())){
					selectedConfs.add(projectConf);
					break;
				}
			}
		}
		
		try {
			kitPartSdkSelector.applyChanges(project, selectedConfs.toArray(new IBuildConfiguration[selectedConfs.size()]));
		} catch (CoreException e) {
			// The error is reported, but the dialog still closes below.
			Activator.reporter.logAndShowError("Could not apply changes", e);
		}

		super.okPressed();
	}
	
	/**
	 * Returns an empty string instead of null when no part is selected; getSdkId does the same for
	 * the SDK.
	 */
	public String getPartId() {
		IPart part = kitPartSdkSelector.getPart();
		return part != null ? part.getId() : ""; //$NON-NLS-1$
	}

	public String getSdkId() {
		ISDK sdk = kitPartSdkSelector.getSDK();
		return sdk != null ? sdk.getId() : ""; //$NON-NLS-1$
	}
	
}
