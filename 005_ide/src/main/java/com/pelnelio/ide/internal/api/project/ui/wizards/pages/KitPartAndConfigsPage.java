package com.pelnelio.ide.internal.api.project.ui.wizards.pages;

import com.pelnelio.ide.core.IPropertyAccessListener;
import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.manager.ManagerUtils;
import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.kit.core.KitCompatibility;
import com.pelnelio.ide.internal.api.kit.ui.IKitSelectorListener;
import com.pelnelio.ide.internal.api.kit.ui.KitSelectorComposite;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.part.ui.IPartSelectorListener;
import com.pelnelio.ide.internal.api.part.ui.PartSelectorComposite;
import com.pelnelio.ide.internal.api.project.core.IBuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptorListener;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplate;
import com.pelnelio.ide.internal.api.project.core.templates.Template;
import com.pelnelio.ide.internal.api.project.ui.BuildConfigSelectionUI;
import com.pelnelio.ide.internal.api.project.ui.IBuildConfigsUIChangedListener;
import com.pelnelio.ide.internal.api.project.ui.util.IKitPartSDKUICallback;
import com.pelnelio.ide.internal.api.project.ui.util.KitPartSDKUIHandler;
import com.pelnelio.ide.internal.api.project.ui.wizards.IProjectWizard;
import com.pelnelio.ide.internal.api.project.ui.wizards.ToolchainConfigFilter;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfiguration;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.StockConfiguration;
import com.pelnelio.ide.internal.api.ui.SLSUIConstants;
import com.pelnelio.ide.internal.project.ui.Activator;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class KitPartAndConfigsPage extends WizardPage {

	/**
	 * The kit selector UI in this wizard page
	 */
	private KitSelectorComposite kitSelector;

	/**
	 * The part selector UI in this wizard page
	 */
	private PartSelectorComposite partSelector;

	/**
	 *  The build configuration selector UI.
	 */
	private BuildConfigSelectionUI buildConfigSelector;
	/**
	 * Only one of the two notifiers is ever created: this one when the descriptor is not an
	 * INewProjectDescriptor, templateUpdateNotifier otherwise.
	 */
	private IPropertyAccessListener propertyUpdateNotifier;

	/**
	 * Used to notify when the new project descriptor values have changed,
	 * especially the template id value.
	 */
	private INewProjectDescriptorListener templateUpdateNotifier;
	/**
	 * This member is for keeping track of the currently selected template. It
	 * is used in order to apply template filters to the kit and part lists when
	 * necessary.
	 */
	private ITemplate selectedTemplate;
	/** If the "none" kit is allowed. */
	private boolean allowNoneKit = true;
	/** The default kit ID at start */
	private String defaultKitId;
	/** The default mcu ID at start */
	private String defaultPartId;

	/**
	 * @param title
	 * @param description
	 * @param allowNoneKit Allow the "none" kit
	 */
	public KitPartAndConfigsPage(String title, String description,boolean allowNoneKit) {
		// The no-argument constructor sets the default title and description, and these arguments
		// then replace them.
		this();
		this.allowNoneKit = allowNoneKit;
		setTitle(title);
		setDescription(description);
	}
	
	public KitPartAndConfigsPage() {
		super("kitPartAndConfigsSelectionPage"); 
		
		setTitle(Messages.getString("KitPartAndConfigsPage.titleProjectSetup")); //$NON-NLS-1$
		setDescription(Messages.getString("KitPartAndConfigsPage.textSelectKitPartInitial")); //$NON-NLS-1$
		setImageDescriptor(Activator.getImageDescriptor("icons/wizban/banner_new_mcu_project_75x66.png")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		setControl(c);

		GridLayoutFactory.swtDefaults().applyTo(c);

		// The filters and listeners refer to one another's selectors, so all three selectors are
		// created before setupEvents, and go() runs last.
		createKitSelector(c);
		createPartSelector(c);
		createBuildConfigSelector(c);

		setupEvents();

		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.pelnelio.ide.project.ui.wizard_page_part_and_sdk"); //$NON-NLS-1$
		
		go();
	}

	private void loadPrefs() {
		kitSelector.setSelectedEntity(ManagerUtils.pickDefaultEntity(Kit.manager()));
		partSelector.setSelectedEntity(ManagerUtils.pickDefaultEntity(Part.manager()));
	}

	private void savePrefs() {
		Kit.manager().setDefaultSelection(kitSelector.getSelectedEntity());
		Part.manager().setDefaultSelection(partSelector.getSelectedEntity());
	}
	
	@Override
	public void dispose() {
		// On dispose, save some preferences. If the wizard was cancelled, the
		//  project descriptor is not valid, so do nothing.
		if (isPageComplete()) {
			Set<IStockConfiguration> stocks = new HashSet<IStockConfiguration>();
			IStockConfigurationDescriptor[] checkedDescriptors = buildConfigSelector.getCheckedDescriptors(IStockConfigurationDescriptor.class);
			for (IStockConfigurationDescriptor desc : checkedDescriptors) {
				// Descriptors with no matching stock configuration are skipped, and the set drops
				// duplicates.
				IStockConfiguration stock = StockConfiguration.manager().find(desc);
				if (stock != null) {
					stocks.add(stock);
				}
			}
			// Set the default stock build configurations based on what the wizard has checked 
			StockConfiguration.manager().setDefaultSelection(stocks.toArray(new IStockConfiguration[stocks.size()]));
			
			// Set the default initial build config based on what the currently selected part and the current config
			//  selection is.
			if (buildConfigSelector.getCurrentConfiguration() != null) {
				// The initial configuration is stored per architecture family of the chosen part;
				// go() reads it back for the same family.
				IPartDescriptor partDesc = Part.manager().findDescriptor(getProjectWizard().getWriteableProjectDescriptor().getPartId());
				if (partDesc != null) {
					StockConfiguration.manager().setDefaultInitialConfiguration(partDesc.getArchitectureFamily(), buildConfigSelector.getCurrentConfiguration());
				}
			}

			savePrefs();
		}
		// The descriptor listener is removed before the widgets are disposed, so later descriptor
		// changes do not call into a disposed configuration selector. The same instanceof test as
		// in addNotifierListener picks which listener to remove.
		removeNotifierListener();	
		super.dispose();
	}

	protected void createKitSelector(Composite parent) {
		kitSelector = new KitSelectorComposite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true,false).applyTo(kitSelector);
		
		// Set up a filter for the kit selection. This (optionally) excludes the none kit.
		// This also sets up a filter for the kit based on the template selected (if there is one).
		kitSelector.setFilter(new ITypedFilter<IKit>() {
			@Override
			public boolean accept(IKit kit) {
				// The none kit is rejected before the template check, so a template cannot admit
				// it when it is disallowed.
				if (!allowNoneKit && kit.isNoneKit()) {
					return false;
				}
				if (selectedTemplate != null) {
					if (KitCompatibility.from(selectedTemplate).isCompatibleWith(kit)) {
						return true;
					}
					return false;
				}
				return true;
			}});
	}
	
	protected void createPartSelector(Composite parent) {
		partSelector = new PartSelectorComposite(parent,SWT.NONE);
		GridDataFactory.fillDefaults().grab(true,false).applyTo(partSelector);
		
		// Set up a filter for the part selection. This includes a filter for the part based on
		//  the kit selected (if there is one). In addition to there being a kit-based filter on the
		//  part, there is a separate filter on the part based on the selected template (if any).
		partSelector.setFilter(new ITypedFilter<IPart>() {
			@Override
			public boolean accept(IPart part) {
				if (selectedTemplate != null) {
					if (!PartCompatibility.from(selectedTemplate).isCompatibleWith(part)) {
						return false;
					}
				}
				// Parts are limited by the selected kit only when a real kit is chosen. With no
				// kit or the none kit, only the template filter applies.
				IKit currentKit = kitSelector.getSelectedEntity();
				if (currentKit != null && !currentKit.isNoneKit()) {
					return PartCompatibility.from(currentKit.getDescriptor()).isCompatibleWith(part);
				}
				return true;
			}
		});
	}
	
	private void createBuildConfigSelector(Composite parent) {
		buildConfigSelector = new BuildConfigSelectionUI(parent, SWT.NONE);
		
		GridDataFactory.fillDefaults().grab(true,true).indent(10,0).applyTo(buildConfigSelector);
		
		buildConfigSelector.setToolchainFilter(new ToolchainConfigFilter(getProjectWizard().getWriteableProjectDescriptor()));

	}
	
	protected void setupEvents() {
		addNotifierListener();
		
		kitSelector.addListener(new IKitSelectorListener() {
			@Override
			public void entitySelected(IKit newEntity) {
				// The none kit is stored as a null kit ID, the same as no selection.
				if (newEntity != null && !newEntity.isNoneKit()) {
					getProjectWizard().getWriteableProjectDescriptor().setKitId(newEntity.getId());
				} else {
					getProjectWizard().getWriteableProjectDescriptor().setKitId(null);
				}
			}
		});
		
		partSelector.addListener(new IPartSelectorListener() {
			@Override
			public void entitySelected(IPart newEntity) {
				// A cleared part selection stores a null part ID, which updatePageState reports as
				// a missing part.
				getProjectWizard().getWriteableProjectDescriptor().setPartId(newEntity != null ? newEntity.getId() : null);
			}
		});

		buildConfigSelector.addListener(new IBuildConfigsUIChangedListener() {
			
			@Override
			public void changed(BuildConfigSelectionUI ui) {
				IWriteableProjectDescriptor projectDesc = getProjectWizard().getWriteableProjectDescriptor();
				// The descriptor's configuration list is rebuilt from scratch on every change. The
				// current configuration is reset first and set again only if a checked stock
				// configuration has the same ID as the UI's current one; otherwise it stays null.
				projectDesc.setCurrentConfigurationDescriptor(null);
				Collection<IBuildConfigurationDescriptor> configs = projectDesc.buildConfigurationDescriptors();
				configs.clear();
				
				// Clear all of the stock based configs and add them again based on the selection in the wizard UI.
				for (IStockConfiguration stock : ui.getStockConfigurations()) {
					IBuildConfigurationDescriptor desc = projectDesc.createBuildConfigurationDescriptor(stock);
					configs.add(desc);
					// While we're adding them, check if we need to set the currently selected build config in the build config selection UI. 
					if (ui.getCurrentConfiguration() != null && stock.getDescriptor().getId().equals(ui.getCurrentConfiguration().getId())) {
						projectDesc.setCurrentConfigurationDescriptor(desc);
					}
				}
				
				// Page completeness is recomputed later on the UI thread, after this listener
				// returns, using the rebuilt configuration list.
				Display.getDefault().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						updatePageState();
					}
				});

			}
		});
		
		// Listener for update handling of kit, part and sdk.
		IKitPartSDKUICallback callback = new IKitPartSDKUICallback() {

			@Override
			public String getCurrentSdkId() {
				return getProjectWizard().getWriteableProjectDescriptor().getSdkId();
			}
			
			@Override
			public String getCurrentPartId() {
				return getProjectWizard().getWriteableProjectDescriptor().getPartId();
			}
			
			@Override
			public String getCurrentKitId() {
				return getProjectWizard().getWriteableProjectDescriptor().getKitId();
			}
			
			@Override
			public void updated() {
				updatePageState();
			}
		};
		new KitPartSDKUIHandler(getShell(), callback, kitSelector, partSelector, null);
	}
	
	/**
	 * Depending on whether the current descriptor is an {@link INewProjectDescriptor},
	 * either remove the notifier listener from it or from its property access.
	 */
	private void removeNotifierListener() {
		IWriteableProjectDescriptor projDesc = getProjectWizard().getWriteableProjectDescriptor();
		if (projDesc instanceof INewProjectDescriptor) {
			((INewProjectDescriptor)projDesc).removeListener(templateUpdateNotifier);
		} else {
			projDesc.getPropertyAccess().removeListener(propertyUpdateNotifier);
		}
	}
	
	/**
	 * Depending on whether the current descriptor is an {@link INewProjectDescriptor},
	 * either add a notifier listener to it or to its property access.
	 */
	private void addNotifierListener() {
		IWriteableProjectDescriptor projDesc = getProjectWizard().getWriteableProjectDescriptor();
		if (projDesc instanceof INewProjectDescriptor) {
			templateUpdateNotifier = new INewProjectDescriptorListener() {
				public void valueChanged(NewProjectDescriptorEvent event) {
					// A template change only records the template. The kit and part filters read
					// selectedTemplate on each accept call, so the new template takes effect at
					// the next selector refresh, such as the one in setVisible.
					if (event.isTemplate()) {
						selectedTemplate = Template.manager().find(event.getNewTemplateId());
						// With a new template, only the selected template is stored; the config UI is not rebuilt here.
						return;
					}
					// syncExec runs the rebuild on the UI thread and blocks the notifying thread
					// until it finishes. A disabled configuration selector is not rebuilt.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							if (buildConfigSelector.isEnabled()) {
								buildConfigSelector.go();								
							}
						}
					});
				}
			};
			((INewProjectDescriptor) projDesc).addListener(templateUpdateNotifier);
		} else {
			propertyUpdateNotifier = new IPropertyAccessListener() {
				public void valueChanged(ValueChangedEvent event) {
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							if (buildConfigSelector.isEnabled()) {
								buildConfigSelector.go();								
							}
						}
					});
				}
			};
			projDesc.getPropertyAccess().addListener(propertyUpdateNotifier);
		}
	}

	
	protected IProjectWizard getProjectWizard() {
		return ((IProjectWizard)getWizard());
	}

	protected void updatePageState() {
		String kitId = getProjectWizard().getWriteableProjectDescriptor().getKitId();
		// With allowNoneKit true this is always true, whatever the kit ID. The ID only matters
		// when the none kit is excluded: a null ID or "com.pelnelio.ide.kit.none" then leaves the
		// page incomplete.
		boolean hasKit = (kitId != null && !("com.pelnelio.ide.kit.none".equals(kitId))) || allowNoneKit;
		boolean hasPart = getProjectWizard().getWriteableProjectDescriptor().getPartId() != null;
		IBuildConfigurationDescriptor[] configs = getProjectWizard().getWriteableProjectDescriptor().getBuildConfigurationDescriptors();
		boolean hasBuildConfig = configs.length != 0;
		
		setPageComplete(hasKit && hasPart && hasBuildConfig);
		
		setErrorMessage(null);
		setMessage(null, IMessageProvider.INFORMATION);
		
		if (!hasKit) {
			if (kitSelector.getEntityCount() > 0) {
				setErrorMessage(Messages.getString("KitPartAndConfigsPage.textSelectKit")); //$NON-NLS-1$
			} else {
				setErrorMessage(MessageFormat.format(Messages.getString("KitPartAndConfigsPage.NoKitsAvailable"), SLSUIConstants.LINK_LABEL_MANAGE_KITS)); //$NON-NLS-1$
			}
		} else if (!hasPart) {
			if (partSelector.getEntityCount() > 0) {
				setErrorMessage(Messages.getString("KitPartAndConfigsPage.textSelectPart")); //$NON-NLS-1$
			} else {
				setErrorMessage(MessageFormat.format(Messages.getString("KitPartAndConfigsPage.NoPartsAvailable"), SLSUIConstants.LINK_LABEL_MANAGE_PARTS)); //$NON-NLS-1$
			}
		} else if (configs.length == 1 && configs[0].getToolchainId().contains("com.pelnelio.ide.project.core.noToolChain:0.0.0")) {
			// This implies we did not find a suitable toolchain for the part selection
			setMessage(Messages.getString("KitPartAndConfigsPage.textNoValidToolchains"), IMessageProvider.INFORMATION); //$NON-NLS-1$
		}
	}

	protected void go() {
		loadPrefs();
		buildConfigSelector.setInput(getProjectWizard().getWriteableProjectDescriptor());
		buildConfigSelector.go();
		
		// Pick the initial build configuration for the selected part
		IPartDescriptor partDesc = Part.manager().findDescriptor(getProjectWizard().getWriteableProjectDescriptor().getPartId());
		if (partDesc != null) {
			IStockConfigurationDescriptor initialConfig = StockConfiguration.manager().getDefaultInitialConfiguration(partDesc.getArchitectureFamily());
			// Fallback when no initial configuration is stored for this family: take the default
			// stock configuration of the part's default toolchain. If either lookup fails,
			// initialConfig stays null and the current configuration is cleared.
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
			buildConfigSelector.setCurrentConfiguration(initialConfig);
		}
		updatePageState();
	}
	
	@Override
	public boolean canFlipToNextPage() {
		// Advancing requires the page to be complete, in addition to the base checks.
		if (super.canFlipToNextPage() && isPageComplete()) {
			return true;
		}
		return false;
	}

	/**
	 * Set the default Kit ID that will be pre-selected when the page becomes visible.
	 * @param defaultKitId Kit ID to be pre-selected (optional). 
	 */
	public void setDefaultKitId(String defaultKitId) {
		this.defaultKitId = defaultKitId;
	}
	
	/**
	 * Set the default Part ID that will be pre-selected when the page becomes visible.
	 * @param defaultPartId Part ID to be pre-selected (optional).
	 */
	public void setDefaultPartId(String defaultPartId) {
		this.defaultPartId = defaultPartId;
	}
	

	@Override
	public void setVisible(boolean visible) {
		// Preset IDs are applied once and then cleared, so showing the page again keeps the user's
		// later choice. The refresh re-runs the filters, which may depend on a template chosen
		// since the last showing.
		if (visible) {
			if (defaultKitId != null) {
				kitSelector.setSelectedEntity(Kit.manager().find(defaultKitId));
				defaultKitId = null;
			}
			if (defaultPartId != null) {
				partSelector.setSelectedEntity(Part.manager().find(defaultPartId));
				defaultPartId = null;
			}
			kitSelector.refresh();
			partSelector.refresh();
		}
		super.setVisible(visible);
	}
}
