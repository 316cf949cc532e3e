/*
 * Runs a wizard page where the user picks how imported projects get build configurations and which
 * kit, part and SDK the wizard's root project descriptor targets. Selector listeners write each
 * choice into that descriptor, and updatePageState reads the descriptor back to set the error
 * message and page completeness. The kit, part and SDK selectors filter one another by
 * compatibility, and a KitPartSDKUIHandler keeps them in step, calling back to refresh the build
 * configuration list. createControl builds the widgets, wires events, then calls go() to seed
 * defaults; when the page is complete, dispose records the choices as the managers' default
 * selections.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards.pages;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.core.manager.IManager;
import com.pelnelio.ide.internal.api.core.manager.ManagerUtils;
import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.kit.ui.IKitSelectorListener;
import com.pelnelio.ide.internal.api.kit.ui.KitSelectorComposite;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.part.ui.IPartSelectorListener;
import com.pelnelio.ide.internal.api.part.ui.PartSelectorComposite;
import com.pelnelio.ide.internal.api.project.core.IBuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.IImportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.engine.ProjectModelUtils;
import com.pelnelio.ide.internal.api.project.ui.BuildConfigSelectionUI;
import com.pelnelio.ide.internal.api.project.ui.IBuildConfigsUIChangedListener;
import com.pelnelio.ide.internal.api.project.ui.util.IKitPartSDKUICallback;
import com.pelnelio.ide.internal.api.project.ui.util.KitPartSDKUIHandler;
import com.pelnelio.ide.internal.api.project.ui.wizards.IImportProjectWizard;
import com.pelnelio.ide.internal.api.project.ui.wizards.IMultiProjectWizard;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.sdk.ui.ISDKSelectorListener;
import com.pelnelio.ide.internal.api.sdk.ui.SDKSelectorComposite;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfiguration;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.StockConfiguration;
import com.pelnelio.ide.internal.api.ui.LayoutUtils;
import com.pelnelio.ide.internal.api.ui.SLSUIConstants;
import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class ImportProjectsConfigPage extends WizardPage {

	/**
	 * Dialog settings key for the radio choice: true means create new configurations. go() reads
	 * it and dispose() writes it.
	 */
	private static final String SETTING_FORCE_OVERWRITE = "forceOverwrite";
	
	private KitSelectorComposite kitSelector;   
	private PartSelectorComposite partSelector;
	private SDKSelectorComposite sdkSelector;
	private Button convertSettings;
	private Button forceOverwrite;
	private BuildConfigSelectionUI buildConfigSelector;
	/**
	 * Stays false until the page is first shown. Until then updatePageState always marks the page
	 * incomplete, even if go() or listeners call it earlier.
	 */
	private boolean pageShown;
	/**
	 * Holds the build configuration selector. It is enabled only while the forceOverwrite radio is
	 * selected.
	 */
	private Composite overwriteBlock;
	   
	public ImportProjectsConfigPage() {
		super("projectConfigsPage"); //$NON-NLS-1$
		setTitle(Messages.getString("ImportProjectsConfigPage.titlePartSDKBuildConfig")); //$NON-NLS-1$
		setDescription(Messages.getString("ImportProjectsConfigPage.textInterpretpartSDK")); //$NON-NLS-1$
	}
	
	@Override
	public void dispose() {
		// Saved before the completeness check, so the mode choice is kept even when the page is
		// incomplete.
		getDialogSettings().put(SETTING_FORCE_OVERWRITE, forceOverwrite.getSelection());
		if (isPageComplete()) {
			// Maps each checked stock descriptor to its configuration. Ids the manager cannot find
			// are skipped, and the set drops duplicates.
			Set<IStockConfiguration> stocks = new HashSet<IStockConfiguration>();
			for (IDescriptor desc : buildConfigSelector.getCheckedDescriptors(IStockConfigurationDescriptor.class)) {
				IStockConfiguration stock = StockConfiguration.manager().find(desc.getId());
				if (stock != null) {
					stocks.add(stock);
				}
			}
			StockConfiguration.manager().setDefaultSelection(stocks.toArray(new IStockConfiguration[stocks.size()]));
			// The default initial configuration is stored per architecture family, so it is saved
			// only when the root part id resolves to a descriptor.
			if (buildConfigSelector.getCurrentConfiguration() != null) {
				IPartDescriptor partDesc = Part.manager().findDescriptor(getRootProjectDescriptor().getPartId());
				if (partDesc != null) {
					StockConfiguration.manager().setDefaultInitialConfiguration(partDesc.getArchitectureFamily(), buildConfigSelector.getCurrentConfiguration());
				}
			}
			Kit.manager().setDefaultSelection(new IKit[] {kitSelector.getSelectedEntity()});
			Part.manager().setDefaultSelection(new IPart[] {partSelector.getSelectedEntity()});
			SDK.manager().setDefaultSelection(new ISDK[] {sdkSelector.getSelectedEntity()});
		}

		super.dispose();
	}
	
	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		   
		Composite buttons = new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(buttons);
		GridDataFactory.fillDefaults().applyTo(buttons);
		// Both radios share one parent, so they are mutually exclusive: convert the existing
		// settings, or recreate the configurations.
		convertSettings = new Button(buttons, SWT.RADIO);
		convertSettings.setText(Messages.getString("ImportProjectsConfigPage.buttonAttemptConvertConfig")); //$NON-NLS-1$
		convertSettings.setToolTipText(Messages.getString("ImportProjectsConfigPage.ConfigToStudioEquivalent")); //$NON-NLS-1$
		forceOverwrite = new Button(buttons, SWT.RADIO);
		forceOverwrite.setText(Messages.getString("ImportProjectsConfigPage.buttonCreateNewConfig")); //$NON-NLS-1$
		forceOverwrite.setToolTipText(Messages.getString("ImportProjectsConfigPage.textNoConfigRetains")); //$NON-NLS-1$
		
		// Creation order matters to the filters. The kit filter guards against a not-yet-created
		// part selector, while the SDK filter assumes the part selector already exists.
		createKitSelector(composite);
		createPartSelector(composite);
		createSDKSelector(composite);		

		LayoutUtils.addSpacer(composite, .5);
		overwriteBlock = new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(overwriteBlock);
		// The indented block grabs the remaining space so the configuration list can grow.
		LayoutUtils.createIndented(composite).grab(true, true).applyTo(overwriteBlock);
		createBuildConfigSelector(overwriteBlock);

		// Listeners are attached before go() seeds the selections and the radio state.
		setupEvents();
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.pelnelio.ide.project.ui.wizard_page_import_part_sdk_build_configs");
		go();
	}

	protected void createKitSelector(Composite parent) {
		kitSelector = new KitSelectorComposite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(kitSelector);
      kitSelector.setFilter(new ITypedFilter<IKit>() {
			@Override
			public boolean accept(IKit kit) {
				// A null kit and the none kit always pass, so they stay selectable whatever part
				// is chosen.
				if (kit == null || kit.isNoneKit()) {
					return true;
				}
				// Null while the part selector is not yet created. With no current part, every kit
				// is accepted.
				IPart currentPart = (partSelector != null) ? partSelector.getSelectedEntity() : null; 
				if (currentPart == null) {
					return true;
				}
				return PartCompatibility.from(kit).isCompatibleWith(currentPart);
			}
		});
	}

	protected void createPartSelector(Composite parent) {
		partSelector = new PartSelectorComposite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(partSelector);
		partSelector.setFilter(new ITypedFilter<IPart>() {
			@Override
			public boolean accept(IPart part) {
				// A null part always passes.
				if (part == null) {
					return true;
				}

				//If Kit is selected, see if it's compatible
				if ((kitSelector != null) && 
					 (kitSelector.getSelectedEntity() != null) &&
					 (PartCompatibility.from(kitSelector.getSelectedEntity()).isCompatibleWith(part))) {
					return true;
				}
				
				// The part must suit the project model of every imported project. A part that
				// fails on one of three projects is rejected.
				for (IImportProjectDescriptor projDesc : getImportProjectWizard().getImportProjectDescriptors()) {
					if (!ProjectModelUtils.isCompatibleWith(projDesc.getProjectModel(), part)) {
						return false;
					}
				}
				return true;
			}
		});
	}

	protected void createSDKSelector(Composite parent) {
		sdkSelector = new SDKSelectorComposite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(sdkSelector);
		sdkSelector.setFilter(new ITypedFilter<ISDK>() {
			@Override
			public boolean accept(ISDK sdk) {
				// With no part selected, every SDK passes. Otherwise the SDK descriptor must be
				// compatible with that part.
				IPart part = partSelector.getSelectedEntity();
				if (part == null) {
					return true;
				}
				return PartCompatibility.from(sdk.getDescriptor()).isCompatibleWith(part);
			}
		});
	}
	
	private void createBuildConfigSelector(Composite parent) {
		buildConfigSelector = new BuildConfigSelectionUI(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(buildConfigSelector);
		buildConfigSelector.setToolchainFilter(new ITypedFilter<IToolchainDescriptor>() {
			@Override
			public boolean accept(IToolchainDescriptor desc) {
				// Toolchains are matched against the root descriptor's current part id, so this
				// filter changes when the part listener updates that id. The callback's updated()
				// then refreshes the list.
				return PartCompatibility.from(desc).isCompatibleWith(getRootProjectDescriptor().getPartId());
			}
		});
	}

	protected void setupEvents() {
		convertSettings.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				((IImportProjectDescriptor)getRootProjectDescriptor()).setRecreateConfigurations(!convertSettings.getSelection());
				if (convertSettings.getSelection()) {
					SWTUtils.setEnabledFull(overwriteBlock, false);
				}
				updatePageState();
			}
		});
		
		forceOverwrite.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				((IImportProjectDescriptor)getRootProjectDescriptor()).setRecreateConfigurations(forceOverwrite.getSelection());
				if (forceOverwrite.getSelection()) {
					SWTUtils.setEnabledFull(overwriteBlock, true);
				}
				updatePageState();
			}
		});
		
		kitSelector.addListener(new IKitSelectorListener() {
			@Override
			public void entitySelected(IKit kit) {
				// A null kit clears the kit id on the descriptor.
				getRootProjectDescriptor().setKitId((kit != null) ? kit.getId() : null);
			}
		});
		
		partSelector.addListener(new IPartSelectorListener() {
			@Override
			public void entitySelected(IPart part) {
				// Looked up before the id is overwritten so the old and new architecture families
				// can be compared.
				IPartDescriptor origPartDesc = Part.manager().findDescriptor(getRootProjectDescriptor().getPartId()); 
				getRootProjectDescriptor().setPartId((part != null) ? part.getId() : null);
				IPartDescriptor partDesc = Part.manager().findDescriptor(getRootProjectDescriptor().getPartId());
				// Set up default set of configurations.
				if (partDesc != null 
						&& (origPartDesc == null
						|| !origPartDesc.getArchitectureFamily().equals(partDesc.getArchitectureFamily())
								|| buildConfigSelector.getStockConfigurations().isEmpty())) {
					buildConfigSelector.go();
					IStockConfigurationDescriptor initialConfig = StockConfiguration.manager().
							getDefaultInitialConfiguration(partDesc.getArchitectureFamily());
					buildConfigSelector.setCurrentConfiguration(initialConfig);
				} 
			}
		});

		sdkSelector.addListener(new ISDKSelectorListener() {
			@Override
			public void entitySelected(ISDK sdk) {
				getRootProjectDescriptor().setSdkId((sdk != null) ? sdk.getId() : null);
			}
		});
		
		// Gives the handler read access to the descriptor's current ids. The selector listeners
		// above are what write them.
		IKitPartSDKUICallback callback = new IKitPartSDKUICallback() {
			@Override
			public String getCurrentKitId() {
				return getRootProjectDescriptor().getKitId(); 
			}

			@Override
			public String getCurrentPartId() {
				return getRootProjectDescriptor().getPartId();
			}

			@Override
			public String getCurrentSdkId() {
				return getRootProjectDescriptor().getSdkId();
			}
			
			@Override
			public void updated() {
				//Because build configurations list is filtered on compatibility with Part, we need to refresh list
		    	buildConfigSelector.refresh();
		    	// Refreshing can change which configurations are valid, so completeness is
		    	// re-evaluated.
		    	updatePageState();
			}
		};

		// We need to make select / deselection of Kits, Part and SDK's 
		// in sync with the ui.
   	new KitPartSDKUIHandler(getShell(), callback, kitSelector, partSelector, sdkSelector);
   	
   	// The following part handles logic for build configuration selection
   	buildConfigSelector.addListener(new IBuildConfigsUIChangedListener() {
			@Override
			public void changed(BuildConfigSelectionUI ui) {
				// Rebuilds the descriptor's configuration collection from scratch on every change.
				// The current configuration is cleared first so it cannot point at a discarded
				// descriptor.
				IWriteableProjectDescriptor projectDesc = getRootProjectDescriptor();
				projectDesc.setCurrentConfigurationDescriptor(null);
				Collection<IBuildConfigurationDescriptor> configs = projectDesc.buildConfigurationDescriptors();
				configs.clear();
				for (IStockConfiguration stock : ui.getStockConfigurations()) {
					IBuildConfigurationDescriptor desc = projectDesc.createBuildConfigurationDescriptor(stock);
					configs.add(desc);
					// The current configuration is restored only when a stock's descriptor id
					// equals the UI's current id. If none match, updatePageState reports the
					// missing initial configuration.
					if (ui.getCurrentConfiguration() != null && 
							stock.getDescriptor().getId().equals(ui.getCurrentConfiguration().getId())) {
						projectDesc.setCurrentConfigurationDescriptor(desc);
					}
				}
				updatePageState();
			}
   	});
}

	private IImportProjectWizard getImportProjectWizard() {
		// Requires a wizard implementing IImportProjectWizard; any other wizard fails this cast.
		return (IImportProjectWizard) getWizard();
	}
	
	private IWriteableProjectDescriptor getRootProjectDescriptor() {
		// The root descriptor is also cast to IImportProjectDescriptor elsewhere, so it must
		// implement both interfaces.
		return ((IMultiProjectWizard) getWizard()).getRootProjectDescriptor();
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Marks the page as shown so updatePageState can report real completeness from now on.
			pageShown = true;
			// Reruns the part filter against the import descriptors as they stand each time the
			// page is shown.
			partSelector.refresh();
			updatePageState();
		}
	}
	
	protected void updatePageState() {
		if (!pageShown) {
			setPageComplete(false);
			return;
		}

	  	// The checks below run in priority order, and only the first unmet one sets a message. For
	  	// example, with a mode and a part chosen but no SDK, if SDKs exist but none is listed, the
	  	// no-compatible-SDK text is shown.
	  	boolean choseMode = convertSettings.getSelection() || forceOverwrite .getSelection();
	  	IWriteableProjectDescriptor rootProjectDesc = getRootProjectDescriptor();
	  	boolean hasConfigs = rootProjectDesc.getBuildConfigurationDescriptors().length > 0;
	  	boolean hasInitialConfig = rootProjectDesc.getCurrentConfigurationDescriptor() != null;
	  	boolean hasSdk = rootProjectDesc.getSdkId() != null;
	  	boolean hasPart = rootProjectDesc.getPartId() != null;
	   
	    // Cleared first so a message for a problem that has since been fixed does not linger.
	    setErrorMessage(null);
	    
	  	if (!choseMode) {
	  		setErrorMessage(Messages.getString("ImportProjectsConfigPage.textTellWhetherToConvert")); //$NON-NLS-1$
	  	} else if (!hasPart) {
	  		// Tells the user to choose a part when some are listed. Otherwise it points to
	  		// managing parts.
	  		if (partSelector.getEntityCount() > 0) {
	  			setErrorMessage(Messages.getString("ImportProjectsConfigPage.textSelectPartToDevelop")); //$NON-NLS-1$
	  		} else {
	  			setErrorMessage(MessageFormat.format(
	  					Messages.getString("ImportProjectsConfigPage.textNoPartsAvailable"), //$NON-NLS-1$
	  					SLSUIConstants.LINK_LABEL_MANAGE_PARTS));
	  		}
	  	} else if (!hasSdk) {
	  		if (sdkSelector.getEntityCount() > 0) {
	  			setErrorMessage(Messages.getString("ImportProjectsConfigPage.textSelectSDK")); //$NON-NLS-1$
	  		} else if (SDK.manager().getAll().length > 0) {
	  			setErrorMessage(Messages.getString("ImportProjectsConfigPage.textNoCompatibleSDK")); //$NON-NLS-1$
	  		} else {
	  			setErrorMessage(MessageFormat.format(
	  					Messages.getString("ImportProjectsConfigPage.textNoSDKAvailable"), //$NON-NLS-1$
	  					SLSUIConstants.LINK_LABEL_MANAGE_SDKS));
	  		}
	  	} else if (!hasConfigs) {
	  		setErrorMessage(Messages.getString("ImportProjectsConfigPage.textNoBuildConfig")); //$NON-NLS-1$
	  	} else if (!hasInitialConfig) {
	  		setErrorMessage(Messages.getString("ImportProjectsConfigPage.textNoInitialBuild")); //$NON-NLS-1$
	  	}

	  	// Uses the same five conditions as the messages, so the page is complete exactly when no
	  	// error message was set.
	  	boolean complete = choseMode && hasPart && hasSdk && hasConfigs && hasInitialConfig;
	  	setPageComplete(complete);
	}

	private void go() {
		// The input must be set before a current configuration is applied or the selector's go()
		// runs.
		buildConfigSelector.setInput(getRootProjectDescriptor());
		// The kit and SDK defaults come from the part id already on the descriptor, not the part
		// default chosen on the next line. If that id does not resolve, null is passed.
		IPartDescriptor partDesc = Part.manager().findDescriptor(getRootProjectDescriptor().getPartId());
		kitSelector.setSelectedEntity(ManagerUtils.pickDefaultSelectionForPart(Kit.manager(), (partDesc != null) ? partDesc.getId() : null));
		partSelector.setSelectedEntity(ManagerUtils.pickDefaultEntity(Part.manager()));
		sdkSelector.setSelectedEntity(ManagerUtils.pickDefaultSelectionForPart(SDK.manager(), (partDesc != null) ? partDesc.getId() : null));
		if (partDesc != null) {
			IStockConfigurationDescriptor initialConfig = StockConfiguration.manager().
					getDefaultInitialConfiguration(partDesc.getArchitectureFamily());
			buildConfigSelector.setCurrentConfiguration(initialConfig);
		}
		buildConfigSelector.go();
		// A missing key reads as false, so by default the page starts in convert mode.
		boolean recreate = getDialogSettings().getBoolean(SETTING_FORCE_OVERWRITE);
		((IImportProjectDescriptor)getRootProjectDescriptor()).setRecreateConfigurations(recreate);
		convertSettings.setSelection(!recreate);
		forceOverwrite.setSelection(recreate);
		// Block enablement is synced directly here, since the radio handlers may not fire on
		// programmatic selection.
		SWTUtils.setEnabledFull(overwriteBlock, forceOverwrite.getSelection());

		// Still leaves the page incomplete unless it has already been shown.
		updatePageState();
	}
}
