/*
 * Builds a part selection panel on BaseManagerComposite. It holds a filtered checkbox tree of part
 * descriptors from an IPartManager, two search links and a button that detects connected devices
 * and checks their parts. The tree uses PartDescriptorTreeContentProvider and PartLabelProvider
 * with the manager as input, plus a pattern filter driven by the filter text. The show-categories
 * choice is kept in the plugin preference store under "showUserCategories" and pushed into the
 * content provider. go restores that choice and then expands the tree.
 */
package com.pelnelio.ide.internal.api.part.ui;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.part.core.IPartOrGroupDescriptorBase;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManager;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceDetectionParams;
import com.pelnelio.ide.internal.api.tcf.ui.DeviceDetectorDialog;
import com.pelnelio.ide.internal.api.ui.BaseManagerComposite;
import com.pelnelio.ide.internal.api.ui.DescriptorPatternFilter;
import com.pelnelio.ide.internal.api.ui.PlatformUtils;
import com.pelnelio.ide.internal.part.ui.Activator;
import com.pelnelio.ide.internal.part.ui.FilteredPartTree;
import com.pelnelio.ide.internal.part.ui.internationalization.Messages;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

import java.util.Arrays;
import java.util.Collection;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * Part manager control.
 */
public class PartManagementComposite extends BaseManagerComposite<IPartDescriptor, IPart> {

    /**
     * Pages opened in the external browser from the search links, or when the embedded parametric
     * search fails.
     */
    protected static final String PARAMETRIC_SEARCH_URL = "http://www.vendor.example/support/Pages/ParametricSearch.aspx";
    protected static final String CROSS_REFERENCE_SEARCH_URL = "http://www.vendor.example/support/Pages/cross-reference.aspx";

    private PatternFilter partPatternFilter;
    private FilteredPartTree filteredTree;
    protected Composite filterControls;
    private Link parametricSearchLink;
    private Link crossReferenceSearchLink;
    private Button selectConnectedButton;
    private IPartManager manager;
    private ITypedFilter<IPartDescriptor> partFilter;
    /**
     * Expansion depth used by go; the default 0 means two levels.
     */
    private int autoExpandLevel;

    public PartManagementComposite(Composite parent, int style, IPartManager manager, boolean showInstallerLink) {
        super(parent, style);

        // The installer link appears only when requested and when the installer bundle is present
        // in the running platform.
        if (showInstallerLink && Platform.getBundle("com.pelnelio.studio.installer.ui") != null) {
            showInstallerLink(Messages.getString("PartManagementComposite.linkNeedMoreParts"));
        }

        this.manager = manager;
        connectManager(manager);
        createControl(parent, true);
    }

    public void setAutoExpandLevel (int level) {
        this.autoExpandLevel = level;
    }

    public void setPartFilter(ITypedFilter<IPartDescriptor> filter) {
        this.partFilter = filter;
    }

    @Override
    protected Composite createTableSection(Composite parent) {
        Composite section = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().margins(0, 3).applyTo(section);

        createFilterAndTree(section);
        Composite linkComposite = createLinks(filteredTree);
        Composite buttonsComposite = createButtons(filteredTree);

        GridDataFactory.fillDefaults().grab(false, false).applyTo(linkComposite);
        GridDataFactory.fillDefaults().grab(false, true).applyTo(buttonsComposite);

        // Place the links above the tree section
        linkComposite.moveAbove(filteredTree.getViewer().getControl().getParent());

        return section;
    }

    private void createFilterAndTree(Composite parent) {
        partPatternFilter = new DescriptorPatternFilter();
        // The leading wildcard lets typed text match inside a label, not only at its start.
        partPatternFilter.setIncludeLeadingWildcard(true);
        filteredTree = new FilteredPartTree(parent, SWT.V_SCROLL
                | SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK,
                partPatternFilter, true);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(filteredTree);
        // The inherited treeViewer field is set here; the later setup, event handlers and
        // refreshes all use it.
        treeViewer = filteredTree.getViewer();
        Tree tree = treeViewer.getTree();
        tree.setLinesVisible(true);
        tree.setHeaderVisible(false);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(filteredTree.getTreeComposite());
        GridDataFactory.fillDefaults().grab(true, true).applyTo(filteredTree.getTreeComposite().getParent());

        setupLabelAndContentProvider(treeViewer);

        // The default ViewerSorter orders siblings by the text the label provider returns.
        treeViewer.setSorter(new ViewerSorter());

        setupTreeFilter();
    }

    @Override
    protected void setupLabelAndContentProvider(CheckboxTreeViewer treeViewer) {
        labelProvider = new PartLabelProvider();
        treeViewer.setLabelProvider(labelProvider);
        contentProvider = new PartDescriptorTreeContentProvider();
        treeViewer.setContentProvider(contentProvider);
    }

    /**
     * Relies on the content provider created in setupLabelAndContentProvider; the filter applies
     * from that provider's next tree rebuild.
     */
    public void setContentFilter(ITypedFilter<IPartOrGroupDescriptorBase<IPartGroupDescriptor>> filter) {
        ((PartDescriptorTreeContentProvider)contentProvider).setFilter(filter);
    }

    private Composite createLinks(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(1).margins(0, 0).spacing(0, 0).applyTo(composite);

        parametricSearchLink = new Link(composite, SWT.NONE);
        parametricSearchLink.setText("<a href=\"parameteric\">"
                + Messages.getString("PartManagementComposite.linkParametricSearch")
                + "</a>");
        GridDataFactory.swtDefaults().grab(true, false).applyTo(parametricSearchLink);

        crossReferenceSearchLink = new Link(composite, SWT.NONE);
        crossReferenceSearchLink.setText("<a href=\"xref\">"
                + Messages.getString("PartManagementComposite.linkCrossReferenceSearch")
                + "</a>");
        GridDataFactory.swtDefaults().grab(true, false).applyTo(crossReferenceSearchLink);

        return composite;
    }

    @Override
    protected Composite createButtons(Composite parent) {
        Composite composite = super.createButtons(parent);
        createSpacer(composite);
        selectConnectedButton = createButton(composite, Messages.getString("PartManagementComposite.buttonSelectConnected"));

        return composite;
    }

    @Override
    protected void setupEvents() {
        super.setupEvents();

        parametricSearchLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The embedded search is tried only when the launcher bundle is installed;
                // otherwise the page opens in the external browser.
                if (Platform.getBundle("com.pelnelio.studio.launcher.ui") != null) {
                    try {
                        launchParametricSearchDialog();
                    } catch (CoreException ex) {
                        // On exception, fall through and launch it in the browser
                        PlatformUtils.showWebPageInExternalBrowser(PARAMETRIC_SEARCH_URL);
                    }
                } else {
                    PlatformUtils.showWebPageInExternalBrowser(PARAMETRIC_SEARCH_URL);
                }
            }
        });

        crossReferenceSearchLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                PlatformUtils.showWebPageInExternalBrowser(CROSS_REFERENCE_SEARCH_URL);
            }
        });

        filteredTree.getShowPartCategoriesButton().addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setShowUserCategories(filteredTree.getShowPartCategoriesButton().getSelection());
            }
        });

        selectConnectedButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                DeviceDetectorDialog dialog = new DeviceDetectorDialog(getShell(),
                        DeviceDetectionParams.create().selectMCU(true).autoEnableSelected(false).withPartFilter(partFilter)
                            .requirePartInstallLevel(DeviceDetectionParams.InstallationLevel.AVAILABLE)
                            );
                if (dialog.open() == Dialog.OK) {
                    IPartDescriptor[] parts = dialog.getDetectedParts();
                    // An empty detection result leaves the checked set and the selection
                    // unchanged.
                    if (parts.length > 0) {
                        if (checkGreyTreeHelper.areAllSelected()) {
                            // Everything is selected; clear it before selecting the detected parts.
                            checkGreyTreeHelper.getCheckedElements().clear();
                        }
                        // The first detected part becomes the selected descriptor. All detected
                        // parts are checked and queued in toRefresh, and then listeners are
                        // notified once.
                        setSelectedDescriptor(parts[0]);
                        for (IPartDescriptor part : parts) {
                            checkGreyTreeHelper.select(part);
                            toRefresh.add(part); // May need a gray check update here
                        }
                        fireListeners();
                    }
                }
            }
        });
    }

    /**
     * Runs the launcher's parametric search command and, when it yields a part name, narrows the
     * tree to it. Returns that name, or null when the command service or the command is missing or
     * no name came back. Any failure while executing is rethrown as a CoreException, which the
     * link handler answers by opening the browser page.
     */
    protected String launchParametricSearchDialog() throws CoreException {

        ICommandService service = PlatformUI.getWorkbench().getService(ICommandService.class);
        if (service != null) {
            Command command = service.getCommand("com.pelnelio.studio.launcher.ui.launchParametricSearch");
            if (command != null) {
                try {
                    String partName = (String)command.executeWithChecks(new ExecutionEvent());
                    if (partName != null) {
                        // Found a part name, strip any options and apply it to the viewer's filter
                        String filter = partName;
                        // Everything from the first '-' on is dropped, so "ABC123-XY" filters on
                        // "ABC123". A name with no '-' or starting with one is used whole, because
                        // idx is then -1 or 0.
                        int idx = partName.indexOf('-');
                        if (idx > 0)
                            filter = partName.substring(0, idx);
                        else
                            filter = partName;

                        // Pattern and text box are set together so the shown filter text matches
                        // the tree; expandAll then reveals matches nested deep in groups.
                        partPatternFilter.setPattern(filter);
                        filteredTree.getFilterControl().setText(filter);
                        treeViewer.refresh();
                        treeViewer.expandAll();
                    }

                    return partName;
                } catch (Exception e) {
                    throw Activator.reporter.newCoreException("Failed to launch embedded parametric search", e);
                }
            }
        }
        return null;
    }

    /**
     * Keeps the checkbox, the content provider and the stored preference in step; the content
     * provider also schedules its own asynchronous rebuild.
     */
    public void setShowUserCategories(boolean selection) {
        filteredTree.getShowPartCategoriesButton().setSelection(selection);
        ((PartDescriptorTreeContentProvider)contentProvider).setShowUserCategories(selection);
        Activator.getDefault().getPreferenceStore().setValue("showUserCategories", isShowUserCategories());
        // syncExec blocks until the viewer refresh and the check-grey update have run on the UI
        // thread; called from the UI thread, it runs at once.
        getDisplay().syncExec(new Runnable() {

            @Override
            public void run() {
                treeViewer.refresh(true);
                checkGreyTreeHelper.updateCheckGreyState();
            }
        });
    }

    public boolean isShowUserCategories() {
        return ((PartDescriptorTreeContentProvider)contentProvider).isShowUserCategories();
    }

    @Override
    protected Collection<IPartDescriptor> determineInitialCheckedDescriptors() {
        // The initial check set is the descriptors of every part the manager currently holds.
        return Arrays.asList(manager.getAllDescriptorsFor(manager.getAll()));
    }

    @Override
    protected Object getTreeInput() {
        // Passing the manager as input makes the content provider attach its listener and build
        // the tree.
        return manager;
    }

    @Override
    public void go() {
        // The stored category choice is applied before the base start-up runs.
        setShowUserCategories(Activator.getDefault().getPreferenceStore().getBoolean("showUserCategories"));
        super.go();
        // Example: with autoExpandLevel left at 0 the tree expands two levels, and after
        // setAutoExpandLevel(3) it expands three.
        treeViewer.expandToLevel(autoExpandLevel == 0 ? 2 : autoExpandLevel);
    }

    public TreeViewer getViewer() {
        return treeViewer;
    }
}
