/*
 * Lets the user check stock build configurations and choose an initial one, and mirrors them into
 * the wizard's writeable project descriptor. createControl builds the BuildConfigSelectionUI,
 * registers listeners through setupEvents, then go() sets the input and preselects an initial
 * configuration. A change in the selector rebuilds the descriptor's build configuration
 * descriptors and schedules updatePageState. A change in the descriptor refreshes the selector on
 * the display thread. On dispose of a complete page, the checked stock configurations and the
 * initial configuration are saved as manager defaults, and the descriptor listener is removed.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards.pages;

import com.pelnelio.ide.core.IPropertyAccessListener;
import com.pelnelio.ide.internal.api.core.manager.ManagerUtils;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.project.core.IBuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptorListener;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.ui.BuildConfigSelectionUI;
import com.pelnelio.ide.internal.api.project.ui.IBuildConfigsUIChangedListener;
import com.pelnelio.ide.internal.api.project.ui.wizards.IProjectWizard;
import com.pelnelio.ide.internal.api.project.ui.wizards.ToolchainConfigFilter;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfiguration;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.StockConfiguration;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page for choosing the build configurations of the project and the initial one.
 */
public class ProjectChooseConfigsPage extends WizardPage {
	private BuildConfigSelectionUI buildConfigSelector;
	/**
	 * Records the last setVisible value; updatePageState asks the container to update its buttons
	 * only while this is true.
	 */
	private boolean visible;
	/**
	 * Only one of the two notifiers is assigned, depending on whether the descriptor is an
	 * INewProjectDescriptor.
	 */
	private IPropertyAccessListener propertyUpdateNotifier;
	private INewProjectDescriptorListener templateUpdateNotifier;

	public ProjectChooseConfigsPage() {
		super("projectConfigsPage");

		setTitle(Messages.getString("ProjectChooseConfigsPage.titleBuildConfig"));
		setDescription(Messages.getString("ProjectChooseConfigsPage.textSelectBuildConfig"));
	}

	@Override
	public void dispose() {
		// When the selector was never created or is already disposed, everything is skipped,
		// including super.dispose.
		if (buildConfigSelector != null && !buildConfigSelector.isDisposed()) {
			if( isPageComplete() ) {
				// Remember these build configs for next time if any.
				Set<IStockConfiguration> stocks = new HashSet<IStockConfiguration>();
				// Checked descriptors are mapped back to stock configurations through the manager.
				// Unknown ones are dropped, and the HashSet removes duplicates.
				for( IStockConfigurationDescriptor desc : buildConfigSelector.getCheckedDescriptors(IStockConfigurationDescriptor.class)) {
					IStockConfiguration stock = StockConfiguration.manager().find(desc);
					if( stock != null ) {
						stocks.add(stock);
					}
				}
				StockConfiguration.manager().setDefaultSelection(
						stocks.toArray(new IStockConfiguration[stocks.size()]));

				// Also save the selected initial config as default
				if( buildConfigSelector.getCurrentConfiguration() != null ) {
					// The initial configuration default is keyed by the part's architecture
					// family; go() and setVisible read it back with the same key.
					IPartDescriptor partDesc = Part.manager().findDescriptor(getProjectWizard().getWriteableProjectDescriptor().getPartId());
					if( partDesc != null ) {
						StockConfiguration.manager().setDefaultInitialConfiguration(
								partDesc.getArchitectureFamily(), buildConfigSelector.getCurrentConfiguration());
					}
				}
			}

			removeNotifierListener();
			super.dispose();
		}
	}

	private void removeNotifierListener() {
		IWriteableProjectDescriptor projDesc = getProjectWizard().getWriteableProjectDescriptor();
		// Uses the same instanceof test as addNotifierListener, so the listener removed is the one
		// that was added.
		if (projDesc instanceof INewProjectDescriptor) {
			((INewProjectDescriptor)projDesc).removeListener(templateUpdateNotifier);
		}
		else {
			projDesc.getPropertyAccess().removeListener(propertyUpdateNotifier);
		}
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);

		GridLayoutFactory.fillDefaults().applyTo(composite);

		// The selector must exist before setupEvents and go(), both of which use it.
		createBuildConfigSelector(composite);

		setupEvents();

		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.pelnelio.ide.project.ui.wizard_page_new_project_build_configs");

		go();
	}

	private void createBuildConfigSelector(Composite parent) {
		buildConfigSelector = new BuildConfigSelectionUI(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(buildConfigSelector);
		// The toolchain filter is built from the same descriptor that the page edits.
		buildConfigSelector.setToolchainFilter(new ToolchainConfigFilter(getProjectWizard().getWriteableProjectDescriptor()));
	}

	protected void setupEvents() {
		addNotifierListener();

		buildConfigSelector.addListener(new IBuildConfigsUIChangedListener() {
			@Override
			public void changed(BuildConfigSelectionUI ui) {
				// Rebuild the project's build configurations from the chosen stock configurations
				IWriteableProjectDescriptor projectDesc = getProjectWizard().getWriteableProjectDescriptor();

				// The current configuration is cleared first, so if no stock matches the UI's
				// current id, the descriptor ends with none and updatePageState reports the
				// missing initial configuration.
				projectDesc.setCurrentConfigurationDescriptor(null);
				Collection<IBuildConfigurationDescriptor> configs = projectDesc.buildConfigurationDescriptors();

				// The descriptor's configurations are replaced by one per selected stock
				// configuration. For example, with Debug and Release checked and Release current,
				// two descriptors are added and the Release one becomes current.
				configs.clear();
				for (IStockConfiguration stock : ui.getStockConfigurations()) {
					IBuildConfigurationDescriptor desc = projectDesc.createBuildConfigurationDescriptor(stock);
					configs.add(desc);

					if (ui.getCurrentConfiguration() != null) {
						IStockConfigurationDescriptor stockDesc = stock.getDescriptor();
						if (stockDesc.getId().equals(ui.getCurrentConfiguration().getId())) {
							projectDesc.setCurrentConfigurationDescriptor(desc);
						}
					}
				}

				// The page state update is deferred to a later pass of the display thread instead
				// of running inside the change notification.
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						updatePageState();
					}
				});
			}
		});

	}

	private void addNotifierListener() {
		IWriteableProjectDescriptor projDesc = getProjectWizard().getWriteableProjectDescriptor();
		if (projDesc instanceof INewProjectDescriptor) {
			templateUpdateNotifier = new INewProjectDescriptorListener() {
				@Override
				public void valueChanged(NewProjectDescriptorEvent event) {

					// syncExec blocks the notifying thread until the selector refresh has run on
					// the display thread; a disabled selector is left untouched.
					Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								// Try to just update the content
								if (buildConfigSelector.isEnabled()) {
									buildConfigSelector.go();
								}
							}
					});
				}
			};
			((INewProjectDescriptor)projDesc).addListener(templateUpdateNotifier);
		} else {
			propertyUpdateNotifier = new IPropertyAccessListener() {
				@Override
				public void valueChanged(final ValueChangedEvent event) {
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							// Only update while the selector is enabled
							if( buildConfigSelector.isEnabled() ) {
								// Try to just update the content
								buildConfigSelector.go();
							}
						}
					});
				}
			};
			projDesc.getPropertyAccess().addListener(propertyUpdateNotifier);
		}
	}

	private IProjectWizard getProjectWizard() {
		return (IProjectWizard) getWizard();
	}

	protected void updatePageState() {
		IWriteableProjectDescriptor projectDesc = getProjectWizard().getWriteableProjectDescriptor();
		Collection<IBuildConfigurationDescriptor> configs = projectDesc.buildConfigurationDescriptors();
		// An empty list gives a "no build configuration" error. A current descriptor that is null
		// or not in the list gives a "no initial configuration" error.
		boolean validBuildConfig = configs.size() != 0;
		boolean validInitialConfig = projectDesc.getCurrentConfigurationDescriptor() != null
				&& configs.contains(projectDesc.getCurrentConfigurationDescriptor());

		// The error is cleared first. The checks then take precedence in order: no configurations,
		// then no initial configuration, then the informational note.
		setErrorMessage(null);
		if (!validBuildConfig) {
			setErrorMessage(Messages.getString("ProjectChooseConfigsPage.textNoBuildConfig"));
		} else if (!validInitialConfig) {
			setErrorMessage(Messages.getString("ProjectChooseConfigsPage.textNoInitialBuildConfig"));
		} else if( configs.size() == 1 && configs.iterator().next().getToolchainId().contains("com.pelnelio.ide.project.core.noToolChain:0.0.0") ) {
			setMessage(Messages.getString("ProjectChooseConfigsPage.textNoValidToolchain"), WizardPage.INFORMATION);
		}
		if( getContainer() != null ) {
			if (visible) {
				getContainer().updateButtons();
			}
		}
		// Completion ignores the informational message and needs at least one configuration plus a
		// valid initial one.
		setPageComplete(validBuildConfig && validInitialConfig);
	}

	private void go() {
		buildConfigSelector.setInput(getProjectWizard().getWriteableProjectDescriptor());
		buildConfigSelector.go();


		// Optimize choices a bit
		IPartDescriptor partDesc = Part.manager().findDescriptor(getProjectWizard().getWriteableProjectDescriptor().getPartId());
		if (partDesc != null) {
			IStockConfigurationDescriptor initialConfig = StockConfiguration.manager().getDefaultInitialConfiguration(partDesc.getArchitectureFamily());
			if (initialConfig == null) {
				IToolchain toolchain = ManagerUtils.pickDefaultSelectionForPart(Toolchain.manager(), partDesc.getId());
				if (toolchain != null) {
					IStockConfiguration[] configs = StockConfiguration.manager().getStockConfigurations(toolchain.getId());
					IStockConfiguration defaultSelection = ManagerUtils.pickDefaultSelection(StockConfiguration.manager(), configs);
					if (defaultSelection != null) {
						initialConfig = defaultSelection.getDescriptor();
					}
				}
			}
			// Set even when it is null, which happens when neither source yields a configuration.
			buildConfigSelector.setCurrentConfiguration(initialConfig);

		}

		updatePageState();
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
		if (visible) {
			// The selector is re-initialised only when it lists no stock configurations or has no
			// current one. Unlike go(), this uses only the stored architecture default, with no
			// toolchain fallback.
			if (buildConfigSelector.getStockConfigurations().isEmpty() || buildConfigSelector.getCurrentConfiguration() == null) {
				// Find part descriptor
				IPartDescriptor part = Part.manager().findDescriptor(getProjectWizard().getWriteableProjectDescriptor().getPartId());
				if (part != null) {
					// Choose a good initial configuration
					IStockConfigurationDescriptor initialConfig = StockConfiguration.manager().getDefaultInitialConfiguration(part.getArchitectureFamily());
					buildConfigSelector.setCurrentConfiguration(initialConfig);
				}

				//Update content
				buildConfigSelector.go();
				updatePageState();
			}
			// Don't trigger something if just displayed, just refresh to make sure
			buildConfigSelector.refresh();
		}
		// visible is recorded before any update, so updatePageState already sees the new value
		// when it checks it.
		super.setVisible(visible);
	}
}
