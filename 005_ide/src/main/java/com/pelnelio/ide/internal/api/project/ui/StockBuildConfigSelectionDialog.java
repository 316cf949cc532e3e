/*
 * Shows a BuildConfigSelectionUI for the project descriptor and turns the checked stock
 * configurations into new build configuration descriptors. setInitialConfigurations must run
 * before the dialog opens, because createDialogArea reads its result once. While nothing is
 * checked the status is an error, which keeps StatusDialog's OK button disabled, so okPressed only
 * runs with a selection. After OK, getNewConfigurations hands back the descriptors, which are not
 * yet in the project.
 */
package com.pelnelio.ide.internal.api.project.ui;

import com.pelnelio.ide.internal.api.project.core.IBuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.ui.wizards.ToolchainConfigFilter;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfiguration;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.StockConfiguration;
import com.pelnelio.ide.internal.project.ui.Activator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for choosing stock build configurations to add to a project. On OK, one new build
 * configuration descriptor is made per checked stock configuration; one whose id the project
 * already uses gets an id of its own.
 */
public class StockBuildConfigSelectionDialog extends StatusDialog {

	/**
	 * The "stockBuildConfig" section of the plug-in's settings; returned by
	 * getDialogBoundsSettings so the dialog's size and position are kept between openings.
	 */
	private IDialogSettings dialogSettings;
	private IProjectHandle projectHandle;
	private IWriteableProjectDescriptor projectDesc;
	/**
	 * Null until setInitialConfigurations runs; while null, createDialogArea sets no initial
	 * checks.
	 */
	private Collection<IStockConfigurationDescriptor> initialStockConfigs;
	private BuildConfigSelectionUI buildConfigSelector;
	/**
	 * Filled by okPressed after being cleared; empty if the dialog is cancelled.
	 */
	private List<IBuildConfigurationDescriptor> newConfigs = new ArrayList<IBuildConfigurationDescriptor>();

	public StockBuildConfigSelectionDialog(Shell parentShell, IProjectHandle projectHandle, IWriteableProjectDescriptor projectDesc) {
		super(parentShell);
		this.projectHandle = projectHandle;
		this.projectDesc = projectDesc;
		// getSection returns null the first time; the section is then created so later openings
		// find it.
		this.dialogSettings = Activator.getDefault().getDialogSettings().getSection("stockBuildConfig"); //$NON-NLS-1$
		if (this.dialogSettings == null) {
			this.dialogSettings = Activator.getDefault().getDialogSettings().addNewSection("stockBuildConfig"); //$NON-NLS-1$
		}
		setTitle("New Build Configurations"); //$NON-NLS-1$
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/**
	 * Checks, when the dialog opens, the stock configurations the given configurations were made
	 * from; an empty collection checks none.
	 */
	public void setInitialConfigurations(Collection<IBuildConfigurationDescriptor> configs) {
		// Replaces any earlier list. A configuration without a stockConfigId property, or whose id
		// the stock manager cannot find, is skipped, so the list can end up shorter than the input
		// or empty.
		initialStockConfigs = new ArrayList<IStockConfigurationDescriptor>();
		for (IBuildConfigurationDescriptor config : configs) {
			String stockId = (String) config.getProperty("stockConfigId"); //$NON-NLS-1$
			IStockConfigurationDescriptor stock = stockId != null ? StockConfiguration.manager().findDescriptor(stockId) : null;
			if (stock != null) {
				initialStockConfigs.add(stock);
			}
		}
	}

	@Override
	protected IDialogSettings getDialogBoundsSettings() {
		return dialogSettings;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		buildConfigSelector = new BuildConfigSelectionUI(composite, SWT.NONE, false);
		GridDataFactory.fillDefaults().grab(true, true).hint(400, 300).applyTo(buildConfigSelector);
		buildConfigSelector.setToolchainFilter(new ToolchainConfigFilter(projectDesc));
		if (initialStockConfigs != null) {
			buildConfigSelector.setInitialCheckedDescriptors(initialStockConfigs);
		}
		buildConfigSelector.setInput(projectDesc);
		// Each change to the checks re-runs updateState, so the OK button follows the selection.
		buildConfigSelector.addListener(new IBuildConfigsUIChangedListener() {
			public void changed(BuildConfigSelectionUI ui) {
				updateState();
			}
		});
		buildConfigSelector.go();
		return composite;
	}

	@Override
	public void create() {
		super.create();
		// updateState needs buildConfigSelector, which createDialogArea assigns while
		// super.create() runs, so it cannot be called any earlier.
		updateState();
	}

	private void updateState() {
		// An ERROR status disables OK in a StatusDialog.
		if (buildConfigSelector.getStockConfigurations().isEmpty()) {
			updateStatus(new Status(IStatus.ERROR, Activator.PLUGIN_ID, "No build configurations selected.")); //$NON-NLS-1$
		} else {
			updateStatus(Status.OK_STATUS);
		}
	}

	@Override
	protected void okPressed() {
		newConfigs.clear();
		for (IStockConfiguration stock : buildConfigSelector.getStockConfigurations()) {
			// If the stock configuration's id is already taken, the project type makes a
			// descriptor from this one with an id of its own. For example, a project that already
			// has "Debug" gets a second, distinct id when stock Debug is checked.
			IBuildConfigurationDescriptor desc = projectDesc.createBuildConfigurationDescriptor(stock);
			if (isIdUsed(desc.getId())) {
				desc = projectDesc.getProjectType().createBuildConfigurationDescriptor(projectDesc, desc);
			}
			newConfigs.add(desc);
		}
		// Closes the dialog with the OK code only after newConfigs is complete.
		super.okPressed();
	}

	private boolean isIdUsed(String id) {
		// An id counts as used if the project handle already has a configuration with it or the
		// descriptor being edited lists one.
		if (projectHandle.findBuildConfiguration(id) != null) {
			return true;
		}
		for (IBuildConfigurationDescriptor desc : projectDesc.buildConfigurationDescriptors()) {
			if (id.equals(desc.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the descriptors made on OK, not yet added to the project
	 */
	public Collection<IBuildConfigurationDescriptor> getNewConfigurations() {
		// Returns the dialog's own list, not a copy.
		return newConfigs;
	}
}
