/*
 * Wizard page where the user picks a kit, part, SDK and toolchain for one imported project,
 * chooses a build artifact type, and sees which build configurations the import will produce. Each
 * selector's listener writes the chosen id into the wizard's import descriptor. The handler
 * callback, the preferences link and page visibility call refreshSoon, which batches work onto the
 * UI thread. That deferred run rebuilds the configuration list from the project model and the
 * stock configurations. Then updatePageState reports the first missing choice as an error, and
 * checkCompatibilities warns about choices the project model does not accept. On first showing,
 * defaults come from the project model's compatibility strings; on dispose, a complete page's
 * choices become the managers' default selections.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards.pages;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.core.manager.IManager;
import com.pelnelio.ide.internal.api.core.manager.ManagerUtils;
import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.kit.core.KitCompatibility;
import com.pelnelio.ide.internal.api.kit.ui.IKitSelectorListener;
import com.pelnelio.ide.internal.api.kit.ui.KitSelectorComposite;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.part.ui.IPartSelectorListener;
import com.pelnelio.ide.internal.api.part.ui.PartSelectorComposite;
import com.pelnelio.ide.internal.api.project.core.IBuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.IImportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.KitPartUtils;
import com.pelnelio.ide.internal.api.project.core.model.MConfiguration;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;
import com.pelnelio.ide.internal.api.project.core.templates.TemplateUtils;
import com.pelnelio.ide.internal.api.project.ui.AbstractActiveConfigLabelDecorator;
import com.pelnelio.ide.internal.api.project.ui.util.IKitPartSDKToolchainUICallback;
import com.pelnelio.ide.internal.api.project.ui.util.KitPartSDKToolchainUIHandler;
import com.pelnelio.ide.internal.api.project.ui.wizards.ImportSingleExistingProjectWizard;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.sdk.ui.ISDKSelectorListener;
import com.pelnelio.ide.internal.api.sdk.ui.SDKSelectorComposite;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationManager;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.StockConfiguration;
import com.pelnelio.ide.internal.api.toolchain.ui.IToolchainSelectorListener;
import com.pelnelio.ide.internal.api.toolchain.ui.ToolchainSelectorComposite;
import com.pelnelio.ide.internal.api.ui.BaseSelectorComposite;
import com.pelnelio.ide.internal.api.ui.DescribableLabelProvider;
import com.pelnelio.ide.internal.api.ui.ISelectorListener;
import com.pelnelio.ide.internal.api.ui.LayoutUtils;
import com.pelnelio.ide.internal.api.ui.SLSUIConstants;
import com.pelnelio.ide.internal.api.ui.custom.InfoWindowButton;
import com.pelnelio.ide.internal.project.ui.Activator;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class ImportSingleProjectConfigPage extends WizardPage {

    /**
     * The listeners created in setupEvents copy each selector's chosen entity into the import
     * descriptor as an id.
     */
    private KitSelectorComposite kitSelector;
    private PartSelectorComposite partSelector;
    private SDKSelectorComposite sdkSelector;
    private ToolchainSelectorComposite toolchainSelector;

    /**
     * Offers every BuildArtifactType; the chosen value is stored in the import descriptor and its
     * description is shown through buildArtifactInfoButton.
     */
    private ComboViewer buildArtifactSelector;
    private InfoWindowButton buildArtifactInfoButton;
    /**
     * Shows either the import descriptor's build configuration descriptors or two placeholder
     * message strings when none are produced.
     */
    private StructuredViewer buildConfigsListViewer;

    /**
     * Listener instances are kept in fields so dispose can detach exactly the objects that were
     * added.
     */
    private IKitSelectorListener kitSelectorListener;
    private ISDKSelectorListener sdkSelectorListener;
    private IPartSelectorListener partSelectorListener;
    /**
     * Owns the import descriptor that this page reads and writes; every selection ends up there.
     */
    private ImportSingleExistingProjectWizard importSingleExistingProjectWizard;
    private IToolchainSelectorListener toolchainSelectorListener;
    /**
     * refreshConfigRunnable and refreshQueued are read and written only while holding this page's
     * monitor; a non-null runnable means a refresh is posted or running.
     */
    private Runnable refreshConfigRunnable;
    private boolean refreshQueued = false;

    /**
     * Kept so the decorated labels can be restored after the placeholder rows have switched the
     * viewer to a plain LabelProvider.
     */
    private DecoratingLabelProvider configStandardLabelProvider;

    public ImportSingleProjectConfigPage(ImportSingleExistingProjectWizard wizard) {
        super("singleProjectConfigsPage");
        importSingleExistingProjectWizard = wizard;
        setTitle(Messages.getString("ImportSingleProjectConfigPage.titleKitPartSDKBuindConfig"));
        setDescription(Messages.getString("ImportSingleProjectConfigPage.textSelectKitPartSDK"));
    }

    @Override
    public void dispose() {
        // Only a complete page stores its four choices as the managers' default selections;
        // otherwise setDefaultSelection is not called and earlier defaults stay.
        if (isPageComplete()) {
            Kit.manager().setDefaultSelection(new IKit[] { kitSelector.getSelectedEntity() });
            Part.manager().setDefaultSelection(new IPart[] { partSelector.getSelectedEntity() });
            SDK.manager().setDefaultSelection(new ISDK[] { sdkSelector.getSelectedEntity() });
            Toolchain.manager().setDefaultSelection(new IToolchain[] { toolchainSelector.getSelectedEntity() });
        }

        // Listeners are detached before super.dispose so the selectors stop calling into this
        // page.
        kitSelector.removeListener(kitSelectorListener);
        partSelector.removeListener(partSelectorListener);
        sdkSelector.removeListener(sdkSelectorListener);
        toolchainSelector.removeListener(toolchainSelectorListener);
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

        // selection of kit and part
        createKitSelector(composite);
        // Creation order is also the filter dependency order: the part filter reads the kit
        // selection, and the SDK and toolchain filters read the part selection.
        createPartSelector(composite);
        createSDKSelector(composite);
        createToolchainSelector(composite);

        createBuildArtifactSelector(composite);

        LayoutUtils.addSpacer(composite, 0.5);

        createBuildConfigListViewer(composite);

        // Events are wired only after every selector and viewer exists, because setupEvents
        // attaches to all of them and passes the four selectors to KitPartSDKToolchainUIHandler.
        setupEvents();

        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(),
                "com.pelnelio.ide.project.ui.wizard_page_single_import_part_sdk_build_config"); //$NON-NLS-1$

        // Get everything populated
        go();
    }

    ////////

    protected void createBuildArtifactSelector(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Two unequal columns: the combo and the info button share a row, and the label spans both
        // above them.
        GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(false).margins(10, 5).applyTo(composite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

        Label label = new Label(composite, SWT.NONE);
        label.setText(Messages.getString("ImportSingleProjectConfigPage.labelBuildArtifact")); //$NON-NLS-1$
        GridDataFactory.swtDefaults().span(2, 1).applyTo(label);

        buildArtifactSelector = new ComboViewer(composite, SWT.FLAT | SWT.READ_ONLY);
        buildArtifactSelector.setLabelProvider(new DescribableLabelProvider());
        buildArtifactSelector.setContentProvider(new ArrayContentProvider());
        // The default ViewerComparator sorts the enum values by the text the label provider gives
        // them, not by declaration order.
        buildArtifactSelector.setComparator(new ViewerComparator());
        buildArtifactSelector.setInput(IProjectDescriptor.BuildArtifactType.values());
        GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER) //
                .minSize(100, SWT.DEFAULT).applyTo(buildArtifactSelector.getControl());

        buildArtifactInfoButton = new InfoWindowButton(composite, SWT.NONE);
        buildArtifactInfoButton.setToolTipText(Messages.getString("ImportSingleProjectConfigPage.tooltipInformationBuildArtifact")); //$NON-NLS-1$
        GridDataFactory.swtDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(buildArtifactInfoButton);
    }

    protected void createKitSelector(Composite parent) {
        // kit selector
        kitSelector = new KitSelectorComposite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(kitSelector);
        kitSelector.setFilter(new ITypedFilter<IKit>() {
            @Override
            public boolean accept(IKit kit) {
                if (kit == null)
                    return true;
                if (kit.isNoneKit()) {
                    return true;
                } else {
                    return true;
                }
            }
        });
    }

    protected void createPartSelector(Composite parent) {
        // part selector
        partSelector = new PartSelectorComposite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(partSelector);
        // A null part stands for the none entry and is always kept. With no kit or the none kit
        // chosen, every part passes; otherwise only parts compatible with the selected kit are
        // shown.
        partSelector.setFilter(new ITypedFilter<IPart>() {
            @Override
            public boolean accept(IPart part) {
                if (part == null)
                    return true; // there is the none part
                if (kitSelector != null) {
                    IKit currentKit = kitSelector.getSelectedEntity();
                    if (currentKit == null || currentKit.isNoneKit()) {
                        return true;
                    } else {
                        return PartCompatibility.from(currentKit).isCompatibleWith(part);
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
                // With no part chosen every SDK passes; otherwise an SDK is kept when its
                // descriptor's compatibility accepts the selected part.
                IPart part = partSelector.getSelectedEntity();

                if (part == null) {
                    return true; // there is the none part
                } else {
                    return PartCompatibility.from(sdk.getDescriptor()).isCompatibleWith(part);
                }
            }
        });
    }

    protected void createToolchainSelector(Composite parent) {
        toolchainSelector = new ToolchainSelectorComposite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(toolchainSelector);
        toolchainSelector.setFilter(new ITypedFilter<IToolchain>() {
            @Override
            public boolean accept(IToolchain toolchain) {
                // Same rule as the SDK filter: without a part everything passes, otherwise the
                // toolchain descriptor must accept the part.
                IPart part = partSelector.getSelectedEntity();

                if (part == null) {
                    return true; // there is the none part
                } else {
                    return PartCompatibility.from(toolchain.getDescriptor()).isCompatibleWith(part);
                }
            }
        });
    }

    private void createBuildConfigListViewer(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.swtDefaults().equalWidth(false).margins(10, 5).applyTo(composite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

        Label label = new Label(composite, SWT.NONE);
        label.setText(Messages.getString("ImportSingleProjectConfigPage.labelConvertedConfig")); //$NON-NLS-1$
        GridDataFactory.fillDefaults().applyTo(label);

        // SWT.SINGLE lets only one row be selected, matching the single current configuration in
        // the import descriptor.
        buildConfigsListViewer = new TableViewer(composite, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);

        LayoutUtils.createIndented(composite).grab(true, true).applyTo(buildConfigsListViewer.getControl());
        buildConfigsListViewer.setContentProvider(new ArrayContentProvider());
        // Plain descriptor labels decorated by an active-config decorator.
        configStandardLabelProvider = new DecoratingLabelProvider(new DescribableLabelProvider(),
                new AbstractActiveConfigLabelDecorator() {
                    @Override
                    public IWriteableDescriptor getCurrentDescriptor() {
                        // The decorator asks for the current configuration on each call, so it
                        // follows changes made by the list's selection listener without being
                        // rebuilt.
                        return getSelectedProjectDescriptor().getCurrentConfigurationDescriptor();
                    }
                });

        Link prefLink = new Link(composite, SWT.NONE);
        // The message is wrapped in an anchor so the Link widget renders it clickable; the href
        // text plays no part in the listener.
        prefLink.setText("<a href=\"link\">" + Messages.getString("ImportSingleProjectConfigPage.linkManageTargets") + "</a>");
        GridDataFactory.swtDefaults().span(2, 1).grab(false, false).align(SWT.END, SWT.CENTER).minSize(100, SWT.DEFAULT)
                .applyTo(prefLink);
        prefLink.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Opens the preference dialog on the build targets page. For this modal dialog,
                // open returns only once it closes, so refreshSoon then picks up changed stock
                // configurations.
                final PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getShell(),
                        "com.pelnelio.ide.ui.CppBuildTargetsPreferencePage", null, null);
                dialog.open();
                refreshSoon();
            }
        });

    }

    ////////

    // A small utility function to create a group, and add a composite to it
    protected Group setupGroup(Composite c, String name, int cols, int style) {
        // Builds a Group with a grid of cols unequal-width columns and gives it layout data
        // spanning one column with the given style flags.
        Group g = new Group(c, SWT.NONE);
        g.setText(name);
        g.setLayout(new GridLayout(cols, false));
        setupControl(g, 1, style);
        return g;
    }

    // A small utility function to common up some layout handling
    protected void setupControl(Control c, int span, int style) {
        // A null control is ignored. A span of 0 leaves the control's existing layout data
        // untouched, and any other span installs new GridData built from style. The parent's font
        // is copied in either non-null case.
        if (c == null)
            return;

        if (span != 0) {
            GridData gd = new GridData(style);
            gd.horizontalSpan = span;
            c.setLayoutData(gd);
        }
        Composite p = c.getParent();
        c.setFont(p.getFont());
    }

    ////////

    protected void setupEvents() {
        kitSelectorListener = new IKitSelectorListener() {
            @Override
            public void entitySelected(IKit e) {
                // A null selection clears the kit id rather than keeping the old one; the part
                // listener below does the same.
                setSelectedProjectKitId(e != null ? e.getId() : null);
            }
        };
        kitSelector.addListener(kitSelectorListener);

        partSelectorListener = new IPartSelectorListener() {
            @Override
            public void entitySelected(IPart e) {
                setSelectedProjectPartId(e != null ? e.getId() : null);
            }
        };
        partSelector.addListener(partSelectorListener);

        sdkSelectorListener = new ISDKSelectorListener() {
            @Override
            public void entitySelected(ISDK e) {
                // Unlike the kit and part setters, these two write straight to the descriptor
                // returned by the wizard.
                getSelectedProjectDescriptor().setSdkId(e != null ? e.getId() : null);
            }
        };
        sdkSelector.addListener(sdkSelectorListener);

        toolchainSelectorListener = new IToolchainSelectorListener() {

            @Override
            public void entitySelected(IToolchain e) {
                getSelectedProjectDescriptor().setToolchainId(e != null ? e.getId() : null);
            }
        };
        toolchainSelector.addListener(toolchainSelectorListener);

        // The handler calls updated after changing selectors, which schedules a deferred refresh;
        // each getter reports the descriptor's id, or null while no descriptor exists.
        IKitPartSDKToolchainUICallback callback = new IKitPartSDKToolchainUICallback() {

            @Override
            public void updated() {
                refreshSoon();
            }

            @Override
            public String getCurrentSdkId() {
                IWriteableProjectDescriptor desc = getSelectedProjectDescriptor();
                return desc != null ? desc.getSdkId() : null;
            }

            @Override
            public String getCurrentPartId() {
                IWriteableProjectDescriptor desc = getSelectedProjectDescriptor();
                return desc != null ? desc.getPartId() : null;
            }

            @Override
            public String getCurrentKitId() {
                IWriteableProjectDescriptor desc = getSelectedProjectDescriptor();
                return desc != null ? desc.getKitId() : null;
            }

            @Override
            public String getCurrentToolchainId() {
                IWriteableProjectDescriptor desc = getSelectedProjectDescriptor();
                return desc != null ? desc.getToolchainId() : null;
            }
        };

        // The handler is connected to the shell, this callback and all four selectors when it is
        // constructed.
        new KitPartSDKToolchainUIHandler(getShell(), callback, kitSelector, partSelector, sdkSelector, toolchainSelector);

        buildArtifactSelector.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // An empty selection yields a null first element and is ignored, leaving the
                // stored artifact type and info text as they were.
                IProjectDescriptor.BuildArtifactType sel = (IProjectDescriptor.BuildArtifactType) ((IStructuredSelection) event
                        .getSelection()).getFirstElement();
                if (sel != null) {
                    importSingleExistingProjectWizard.getImportProjectDescriptor().setBuildArtifactType(sel);
                    buildArtifactInfoButton.setText(sel.getDescription());
                }
            }
        });

        buildConfigsListViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // The placeholder message rows are strings, not descriptors, so selecting them
                // changes nothing.
                Object firstElement = ((IStructuredSelection) event.getSelection()).getFirstElement();
                if (!(firstElement instanceof IBuildConfigurationDescriptor)) {
                    return;
                }
                IBuildConfigurationDescriptor config = (IBuildConfigurationDescriptor) firstElement;

                // Reselecting the current configuration does nothing; a different one becomes
                // current, and refresh(true) relabels every row so the decorator moves its marker.
                if (config.equals(
                        importSingleExistingProjectWizard.getImportProjectDescriptor().getCurrentConfigurationDescriptor())) {
                    ;
                } else {
                    importSingleExistingProjectWizard.getImportProjectDescriptor().setCurrentConfigurationDescriptor(config);
                    buildConfigsListViewer.refresh(true);
                }
            }
        });
    }

    ///////

    public void refreshSoon() {
        // Coalesces requests. For example, three calls before the posted run starts: the first
        // posts the runnable, and the second and third only set refreshQueued, giving one run plus
        // one rerun.
        synchronized (ImportSingleProjectConfigPage.this) {
            if (refreshConfigRunnable == null) {
                refreshConfigRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The page can be disposed between posting and running on the UI thread,
                        // so the run stops before touching widgets.
                        if (getControl().isDisposed()) {
                            return;
                        }
                        refreshBuildConfigViewerList();
                        updatePageState();
                        // The rerun decision is taken under the lock. A call arriving during a run
                        // either sets refreshQueued before this check or finds the runnable
                        // cleared and posts a new one, so no request is lost.
                        synchronized (ImportSingleProjectConfigPage.this) {
                            if (refreshQueued) {
                                refreshQueued = false;
                                // The same runnable is posted again, so refreshConfigRunnable
                                // stays non-null and further calls keep only setting the flag.
                                Display.getDefault().asyncExec(this);
                            } else {
                                refreshConfigRunnable = null;
                            }
                        }
                    }
                };
                Display.getDefault().asyncExec(refreshConfigRunnable);
            } else {
                refreshQueued = true;
            }
        }
    }

    /**
     * May return null before the wizard has a descriptor; the callers below that check for null
     * rely on this.
     */
    private IWriteableProjectDescriptor getSelectedProjectDescriptor() {
        return importSingleExistingProjectWizard.getImportProjectDescriptor();
    }

    private void setSelectedProjectPartId(String partId) {

        IWriteableProjectDescriptor desc = getSelectedProjectDescriptor();
        if (desc != null) {
            desc.setPartId(partId);
        }
    }

    private void setSelectedProjectKitId(String kitId) {
        IWriteableProjectDescriptor desc = getSelectedProjectDescriptor();
        if (desc != null) {
            desc.setKitId(kitId);
        }
    }

    ///////

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            IWriteableProjectDescriptor selectedProjectDescriptor = getSelectedProjectDescriptor();
            // Defaults are derived only when the wizard reports the descriptor is not yet current,
            // and the descriptor is marked current before the defaults are applied.
            if (!importSingleExistingProjectWizard.isSelectedProjectCurrent() && selectedProjectDescriptor != null) {
                importSingleExistingProjectWizard.setCurrentProjectDesc(selectedProjectDescriptor);
                useSelectedProjectDescriptor();
            }

            partSelector.refresh();

            refreshSoon();
        }
    }

    private void refreshBuildConfigViewerList() {
        // Rebuilds the list of configurations the import will create; it has no effect until a
        // descriptor exists.
        IWriteableProjectDescriptor projDesc = getSelectedProjectDescriptor();
        if (projDesc == null)
            return;

        // The toolchain id is copied from the selector first, because the model update and the
        // stock configuration lookup below both use the descriptor's toolchain id.
        IToolchain toolchain = toolchainSelector.getSelectedEntity();
        projDesc.setToolchainId(toolchain != null ? toolchain.getId() : null);

        IImportProjectDescriptor projectDesc = (IImportProjectDescriptor) projDesc;
        Collection<IBuildConfigurationDescriptor> configs = projectDesc.buildConfigurationDescriptors();
        // The collection returned by the descriptor is cleared and refilled in place, so nothing
        // from a previous refresh stays in it.
        configs.clear();

        try {
            // A failed model update is only logged; the page carries on with whatever project
            // model the descriptor now holds.
            importSingleExistingProjectWizard.updateProjectModel(projectDesc);
        } catch (CoreException e) {
            Activator.reporter.logError("Failed to update project configs", e); //$NON-NLS-1$
        }

        IStockConfigurationDescriptor[] stockDescs = StockConfiguration.manager()
                .getStockConfigurationDescriptors(projectDesc.getToolchainId());

        // if the m project is null?
        if (projectDesc.getProjectModel() != null) {
            updateConfigs(toolchain, projectDesc, configs, stockDescs);
        }

        if (!configs.isEmpty()) {
            buildConfigsListViewer.setLabelProvider(configStandardLabelProvider);
            buildConfigsListViewer.setInput(configs);
            IBuildConfigurationDescriptor currentConfig = importSingleExistingProjectWizard.getImportProjectDescriptor()
                    .getCurrentConfigurationDescriptor();
            // The list is rebuilt on every refresh, so the listed config of the same name takes the
            // current config's place. Without one, the first listed config becomes current and selected.
            if (currentConfig == null || !configs.contains(currentConfig)) {
                IBuildConfigurationDescriptor newConfig = configs.iterator().next();
                for (IBuildConfigurationDescriptor config : configs) {
                    // Configurations are matched by name; a null name on either side never
                    // matches, so the first listed configuration stays the choice.
                    if (currentConfig != null && config.getName() != null && config.getName().equals(currentConfig.getName())) {
                        newConfig = config;
                        break;
                    }
                }
                importSingleExistingProjectWizard.getImportProjectDescriptor().setCurrentConfigurationDescriptor(newConfig);
                buildConfigsListViewer.setSelection(new StructuredSelection(newConfig));
            }
        } else {
            // With no configurations, two message rows are shown with a plain label provider,
            // since the decorating provider expects descriptors.
            buildConfigsListViewer.setLabelProvider(new LabelProvider());
            buildConfigsListViewer.setInput(
                    new Object[] { Messages.getString("ImportSingleProjectConfigPage.textNoDefaultConfig"), //$NON-NLS-1$
                            Messages.getString("ImportSingleProjectConfigPage.textCheckTarget") //$NON-NLS-1$
                    });
        }

    }

    private void updateConfigs(IToolchain toolchain, IImportProjectDescriptor projectDesc,
            Collection<IBuildConfigurationDescriptor> configs, IStockConfigurationDescriptor[] stockDescs) {

        // add a Debug config to match "no toolchain"
        if ("com.pelnelio.ide.project.core.noToolChain:0.0.0".equals(projectDesc.getToolchainId()) //$NON-NLS-1$
                && stockDescs.length == 1) {
            // Only for the no-toolchain id with exactly one stock configuration: a model
            // configuration copying its name and label is added, and the loop below then treats it
            // like the others.
            MConfiguration debug = ProjectModelFactory.eINSTANCE.createMConfiguration();
            debug.setName(stockDescs[0].getName());
            debug.setLabel(stockDescs[0].getLabel());
            projectDesc.getProjectModel().getConfigurations().add(debug);
        }

        // Each model configuration either becomes a build configuration descriptor or is removed
        // from the project model through the iterator, so rejected stock configurations are gone
        // from the model itself.
        for (Iterator<MConfiguration> iterator = projectDesc.getProjectModel().getConfigurations().iterator(); iterator
                .hasNext();) {
            MConfiguration mconfig = iterator.next();
            IBuildConfigurationDescriptor desc = null;

            // A configuration with no stock compatibility string is always kept; otherwise it is
            // kept only if isStockConfigDesired approves it.
            if (TextUtils.isEmpty(mconfig.getStockConfigCompatibility()) || // is this a stock config?
                    isStockConfigDesired(mconfig, stockDescs)) { // if so, is it desired?
                desc = projectDesc.createBuildConfiguration();
                desc.setName(mconfig.getName());
                // if label do not do anything, if null, set to null to
                // allow default implementation to
                // continue working
                if (mconfig.getLabel() != null) {
                    desc.setLabel(mconfig.getLabel());
                } else if (toolchain != null) {
                    // The localized pattern receives the toolchain label and the configuration
                    // name as its two arguments.
                    desc.setLabel(MessageFormat.format(Messages.getString("ImportSingleProjectConfigPage.labelToolChain"), //$NON-NLS-1$
                            toolchain.getLabel(), mconfig.getName()));
                } else {
                    desc.setLabel(null);
                }
                desc.setDescription(null);
                // Every created descriptor carries the project's toolchain id, the same one that
                // was used to look up the stock configurations.
                desc.setToolchainId(projectDesc.getToolchainId());
                configs.add(desc);
            } else {
                iterator.remove();
            }

        }
    }

    /**
     * The first stock descriptor matching the configuration's compatibility string decides the
     * result. For example, if the second of three matches and is disabled, the answer is false
     * even if the third would also match and be enabled; with no match it is false.
     */
    private boolean isStockConfigDesired(MConfiguration mconfig, IStockConfigurationDescriptor[] stockDescs) {
        IStockConfigurationManager stockConfigurationManager = StockConfiguration.manager();

        for (IStockConfigurationDescriptor stockDesc : stockDescs) {
            String stockCompat = mconfig.getStockConfigCompatibility();
            boolean compat = Compatibility.fromGrammarString(stockConfigurationManager, stockCompat).isCompatibleWith(stockDesc);
            if (compat) {
                return stockConfigurationManager.isEnabled(stockDesc);
            }
        }
        return false;
    }

    ////////

    protected void updatePageState() {

        // do we need to do the same check for the refresh soon??
        if (getControl().isDisposed())
            return;

        // Errors are checked in a fixed priority: part, SDK, toolchain, configurations, initial
        // configuration, kit. With both part and SDK missing, only the part message is shown.
        IWriteableProjectDescriptor selectedDesc = getSelectedProjectDescriptor();
        // if the selected project descriptor is null, the project descriptor did not initialize as of yet
        if (importSingleExistingProjectWizard.isSelectedProjectCurrent() && selectedDesc != null) {
            boolean hasConfigs = selectedDesc.getBuildConfigurationDescriptors().length > 0;
            boolean hasInitialConfig = selectedDesc.getCurrentConfigurationDescriptor() != null;
            boolean hasSdk = selectedDesc.getSdkId() != null;
            boolean hasPart = selectedDesc.getPartId() != null;
            boolean hasKit = selectedDesc.getKitId() != null;
            // The toolchain counts as missing when empty, not only when null, unlike the other
            // ids.
            boolean hasToolchain = !TextUtils.isEmpty(selectedDesc.getToolchainId());

            // Reset the error message
            setErrorMessage(null);

            if (!hasPart) {
                // The entity count separates two cases: parts are offered but none is chosen, or
                // no part is available at all, in which case the message names the manage-parts
                // link label.
                if (partSelector.getEntityCount() > 0) {
                    setErrorMessage(Messages.getString("ImportSingleProjectConfigPage.textSelectPartToDevelop")); //$NON-NLS-1$
                } else {
                    setErrorMessage(MessageFormat.format(
                            Messages.getString("ImportSingleProjectConfigPage.textNoPartsAvailable"), //$NON-NLS-1$
                            SLSUIConstants.LINK_LABEL_MANAGE_PARTS));
                }
            } else if (!hasSdk) {
                if (sdkSelector.getEntityCount() > 0) {
                    setErrorMessage(Messages.getString("ImportSingleProjectConfigPage.textSelectSDK")); //$NON-NLS-1$
                } else if (SDK.manager().getAll().length > 0) {
                    setErrorMessage(Messages.getString("ImportSingleProjectConfigPage.textNoCompatibleSDK")); //$NON-NLS-1$
                } else {
                    setErrorMessage(MessageFormat.format(
                            Messages.getString("ImportSingleProjectConfigPage.textSDKAvailable"),
                            SLSUIConstants.LINK_LABEL_MANAGE_SDKS));
                }
            } else if (!hasToolchain) {
                if (toolchainSelector.getEntityCount() == 0) {
                    setErrorMessage(Messages.getString("ImportSingleProjectConfigPage.textNoToolChains"));
                } else {
                    setErrorMessage(Messages.getString("ImportSingleProjectConfigPage.textSelectToolchain"));
                }
            } else if (!hasConfigs) {
                setErrorMessage(Messages.getString("ImportSingleProjectConfigPage.textNoBuildConfig")); //$NON-NLS-1$
            } else if (!hasInitialConfig) {
                setErrorMessage(Messages.getString("ImportSingleProjectConfigPage.textNoInitialBuild")); //$NON-NLS-1$
            } else if (!hasKit) {
                setErrorMessage(Messages.getString("ImportSingleProjectConfigPage.textNoKitSelected")); //$NON-NLS-1$
            }

            // Compatibility warnings are independent of the error message; completion depends only
            // on the six flags.
            checkCompatibilities(selectedDesc);

            setPageComplete(hasPart && hasSdk && hasConfigs && hasInitialConfig && hasKit && hasToolchain);
        } else {
            // Until the wizard reports a current descriptor, the page can never be completed.
            setPageComplete(false);
        }

    }

    public void checkCompatibilities(IWriteableProjectDescriptor selectedDesc) {

        if (!(selectedDesc instanceof IImportProjectDescriptor)) {
            return;
        }

        MProject proj = ((IImportProjectDescriptor) selectedDesc).getProjectModel();
        if (proj == null) {
            return;
        }

        ICompatibilityQuery<IPartDescriptor> partQuery = PartCompatibility.fromGrammarString(proj.getPartCompatibility());
        ICompatibilityQuery<IKitDescriptor> kitQuery = KitCompatibility.fromGrammarString(proj.getKitCompatibility());
        ICompatibilityQuery<ISDKDescriptor> sdkQuery = Compatibility.fromGrammarString(SDK.manager(),
                proj.getSdkCompatibility());
        ICompatibilityQuery<IToolchainDescriptor> tcQuery = Compatibility.fromGrammarString(Toolchain.manager(),
                proj.getToolchainCompatibility());

        // An empty or null compatibility string in the project model accepts any selection.
        boolean partCompat = partQuery.isEmptyOrNull() || partQuery.isCompatibleWith(selectedDesc.getPartId());
        boolean kitCompat = kitQuery.isEmptyOrNull() || kitQuery.isCompatibleWith(selectedDesc.getKitId());
        boolean sdkCompat = sdkQuery.isEmptyOrNull() || sdkQuery.isCompatibleWith(selectedDesc.getSdkId());
        boolean tcCompat = tcQuery.isEmptyOrNull() || tcQuery.isCompatibleWith(selectedDesc.getToolchainId());

        // Any earlier warning is cleared, so a fully compatible selection shows none.
        setMessage(null, IMessageProvider.WARNING);

        StringBuilder message = new StringBuilder();
        if (!partCompat) {
            message.append("part, "); //$NON-NLS-1$
        }
        if (!kitCompat) {
            message.append("kit, "); //$NON-NLS-1$
        }
        if (!sdkCompat) {
            message.append("SDK, "); //$NON-NLS-1$
        }
        if (!tcCompat) {
            message.append("toolchain, "); //$NON-NLS-1$
        }
        if (!message.toString().isEmpty()) {
            // The trailing ", " becomes a single space. For example, "part, kit, " becomes "part,
            // kit ", then the last comma is swapped for " and" to give "part and kit are".
            message.deleteCharAt(message.length() - 2);
            int commaLoc = message.lastIndexOf(","); //$NON-NLS-1$
            if (commaLoc != -1) {
                message.deleteCharAt(commaLoc).insert(commaLoc, " and").append("are"); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                // A single entry, such as "SDK, ", becomes "SDK is", and the final message reads
                // "Selected SDK is not compatible with this project".
                message.append("is"); //$NON-NLS-1$
            }
            message.insert(0, "Selected ").append(" not compatible with this project"); //$NON-NLS-1$ //$NON-NLS-2$
            setMessage(message.toString(), IMessageProvider.WARNING);
        }
    }

    ////////

    private void go() {
        refreshSoon();
    }

    ////////

    private void useSelectedProjectDescriptor() {

        MProject proj = importSingleExistingProjectWizard.getImportProjectDescriptor().getProjectModel();

        IKit defaultKit = null;
        IPart defaultPart = null;
        ISDK defaultSDK = null;
        IToolchain defaultToolchain = null;

        String kitCompatibility = proj.getKitCompatibility();
        String partCompatibility = proj.getPartCompatibility();

        // Kit and part compatibility fall back to the first configuration's values when the
        // project model itself leaves them empty.
        if (proj.getConfigurations() != null && proj.getConfigurations().size() > 0) {
            if (TextUtils.isEmpty(kitCompatibility)) {
                kitCompatibility = proj.getConfigurations().get(0).getKitCompatibility();
            }
            if (TextUtils.isEmpty(partCompatibility)) {
                partCompatibility = proj.getConfigurations().get(0).getPartCompatibility();
            }
        }

        // The default kit id is derived from both compatibility strings, and the part id below is
        // then derived from the part compatibility and this kit id.
        String kitId = KitPartUtils.getDefaultKitForCompatibility(kitCompatibility, partCompatibility);
        IKitDescriptor kitDesc = Kit.manager().findDescriptor(kitId);
        try {
            // The kit descriptor is enabled before the kit is fetched. An unknown id or a
            // CoreException leaves defaultKit null, so the fallbacks below choose one instead.
            if (kitDesc != null) {
                Kit.manager().enable(kitDesc);
                defaultKit = Kit.manager().get(kitId);
                kitSelector.refresh();
            }
        } catch (CoreException e) {
            // Ignore exception
        }

        String partId = KitPartUtils.getDefaultPartIdForKitAndProject(partCompatibility, kitId);

        IPartDescriptor partDesc = Part.manager().findDescriptor(partId);
        try {
            if (partDesc != null) {
                Part.manager().enable(partDesc);
                defaultPart = Part.manager().get(partId);
                partSelector.refresh();
            }
        } catch (CoreException e) {
            // Ignore exception
        }

        // A part is chosen first when none was derived, because the kit fallback is picked for
        // that part's id.
        if (defaultPart == null) {
            defaultPart = ManagerUtils.pickDefaultEntity(Part.manager());
        }

        if (defaultKit == null) {
            defaultKit = ManagerUtils.pickDefaultSelectionForPart(Kit.manager(),
                    defaultPart != null ? defaultPart.getId() : null);
        }

        // The SDK and toolchain defaults need a part; "ALL" is passed when the project gives no
        // compatibility string, otherwise both stay null.
        if (defaultPart != null) {
            defaultSDK = getDefaultEntity(SDK.manager(), sdkSelector, defaultPart.getDescriptor(), proj,
                    TextUtils.isEmpty(proj.getSdkCompatibility()) ? "ALL" : proj.getSdkCompatibility());

            defaultToolchain = getDefaultEntity(Toolchain.manager(), toolchainSelector, defaultPart.getDescriptor(), proj,
                    TextUtils.isEmpty(proj.getToolchainCompatibility()) ? "ALL" : proj.getToolchainCompatibility());
        }

        // Kit is set before part, and part before SDK and toolchain, matching how the part filter
        // reads the kit selection and the SDK and toolchain filters read the part selection.
        kitSelector.setSelectedEntity(defaultKit);
        partSelector.setSelectedEntity(defaultPart);
        sdkSelector.setSelectedEntity(defaultSDK);
        toolchainSelector.setSelectedEntity(defaultToolchain);

        IProjectDescriptor.BuildArtifactType artifactType = TemplateUtils.fetchBuildArtifactType(proj);

        // A JFace setSelection notifies selection listeners, so this also stores the artifact type
        // in the import descriptor and sets the info button text.
        buildArtifactSelector.setSelection(new StructuredSelection(artifactType), false);

        // Should be called after everything else as it will cause an update to
        // this project model
        // since the kit and part may not be correct for the recreate to happen
        // correctly
        ((IImportProjectDescriptor) getSelectedProjectDescriptor()).setRecreateConfigurations(false);
    }

    /**
     * Derives the entity id from the compatibility string and the part, enables its descriptor and
     * fetches it, ignoring CoreException. The result is kept only if the selector's filter lists
     * it; otherwise the manager's default selection for the part is returned, which may be null.
     */
    private <Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>> Entity getDefaultEntity(
            IManager<Descriptor, Entity> manager, BaseSelectorComposite<Descriptor, Entity, ?, ?> selector,
            IPartDescriptor partDesc, MProject proj, String compat) {

        Entity defaultEntity = null;
        if (proj != null) {
            String descId = ManagerUtils.getDefaultEntityIdWithPart(manager, compat, partDesc.getId());

            Descriptor desc = manager.findDescriptor(descId);
            try {
                manager.enable(desc);
                defaultEntity = manager.get(descId);
                selector.refresh();
            } catch (CoreException e) {
                // Ignore exception
            }
        }

        // For example, an SDK that exists but fails the part filter is rejected here and replaced
        // by the manager's default for the part.
        if (defaultEntity == null || !Arrays.asList(selector.getFilteredEntities()).contains(defaultEntity)) {
            defaultEntity = ManagerUtils.pickDefaultSelectionForPart(manager, partDesc != null ? partDesc.getId() : null);
        }

        return defaultEntity;
    }

}
