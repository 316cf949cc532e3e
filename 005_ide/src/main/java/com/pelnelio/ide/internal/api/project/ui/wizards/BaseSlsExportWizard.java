/*
 * Base for export wizards. It sets the export banner, keeps dialog settings in a per-wizard
 * section of the plugin's settings, and persists the shell bounds as a slash-separated string.
 * restoreSettings runs once page controls exist and saveSettings writes the current bounds.
 * Working sets come from the first page that implements IWorkingSetPage.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.project.ui.wizards.pages.IWorkingSetPage;
import com.pelnelio.ide.internal.project.ui.Activator;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.IWorkingSet;

public abstract class BaseSlsExportWizard extends Wizard implements IWorkbenchWizard {

	private static final String SHELL_BOUNDS = "shellBounds";

	public BaseSlsExportWizard() {
		setDefaultPageImageDescriptor(Activator.getImageDescriptor("icons/wizban/banner_export_mcu_project_75x66.png"));
	}

	protected abstract String getSettingsSectionId();

	@Override
	public IDialogSettings getDialogSettings() {
		// The section is looked up or created only once; after setDialogSettings, later calls
		// return the stored section.
		if (super.getDialogSettings() == null) {
			IDialogSettings pluginSettings = Activator.getDefault().getDialogSettings();
			String settingsSectionId = getSettingsSectionId();
			IDialogSettings wizardSettings = pluginSettings.getSection(settingsSectionId);
			if (wizardSettings == null) {
				wizardSettings = pluginSettings.addNewSection(settingsSectionId);
			}
			setDialogSettings(wizardSettings);
		}
		return super.getDialogSettings();
	}

	@Override
	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);
		if (pageContainer.getShell() != null) {
			restoreSettings();
		}
	}

	protected void restoreSettings() {
		String boundsStr = getDialogSettings().get(SHELL_BOUNDS);
		if (boundsStr != null) {
			try {
				String[] parts = boundsStr.split("/");
				// Expects four slash-separated integers, e.g. "10/20/640/480", of which only width
				// 640 and height 480 are applied. A malformed or short string throws, the
				// exception is ignored, and the default size is kept.
				final Rectangle bounds = new Rectangle(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
						Integer.parseInt(parts[3]));
				// Deferred via asyncExec so the resize runs after the current UI call has
				// returned.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						getShell().setSize(bounds.width, bounds.height);
					}
				});
			} catch (Exception e) {
				// Ignore
			}
		}
	}

	protected void saveSettings() {
		Rectangle bounds = getShell().getBounds();
		getDialogSettings()
				.put(SHELL_BOUNDS,
						new StringBuilder(String.valueOf(bounds.x)).append("/").append(bounds.y).append("/").append(bounds.width).append("/")
								.append(bounds.height).toString());
	}

	/**
	 * Returns null when no page implements IWorkingSetPage.
	 */
	protected IWorkingSet[] getWorkingSets() {
		IWorkingSet[] workingSets = null;
		for (IWizardPage page : getPages()) {
			if (page instanceof IWorkingSetPage) {
				workingSets = ((IWorkingSetPage) page).getWorkingSets();
				break;
			}
		}

		return workingSets;
	}

}
