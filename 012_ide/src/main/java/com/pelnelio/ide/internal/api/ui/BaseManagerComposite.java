package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IParentable;
import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.core.manager.IEvent;
import com.pelnelio.ide.internal.api.core.manager.IManager;
import com.pelnelio.ide.internal.api.core.manager.IManagerListener;
import com.pelnelio.ide.internal.api.ui.internationalization.Messages;
import com.pelnelio.ide.internal.api.ui.viewers.CheckGreyTreeHelper;
import com.pelnelio.ide.internal.ui.Activator;

import java.net.MalformedURLException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * Base composite class for a composite that does common descriptor management. Consolidates common behavior of descriptor managers such as refresh; filtering;
 * displaying the name and description; and adding/removing descriptors.
 * <p>
 * It can be used for different purposes by changing the filters etc. on it.
 *
 * @param <Descriptor>
 *            the type of descriptors to be handled by the composite
 * @param <Entity>
 *            the type of entities created from the descriptors
 */
public abstract class BaseManagerComposite<Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>> extends Composite {

    // tree viewer choosing among the descriptors
    protected CheckboxTreeViewer treeViewer;

    // selected descriptor in the tree viewer
    protected Descriptor selectedDescriptor;

    // descriptors initially checked
    private Collection<Descriptor> initialCheckedDescriptors;

    // composite holding the various filters we support
    protected Composite filterControls;

    // select all button
    protected Button selectAllButton;

    // select none button
    protected Button selectNoneButton;

    // label to the left of the description
    protected Label descriptionLabel;

    // shows the description of the selected descriptor
    protected DescriptionComposite description;

    // "more details..." link
    protected Link moreDetailsLink;

    /**
     * This is set from the selected descriptor's "moreInfoUri" property. It is null when nothing
     * is selected, and then the link is disabled.
     */
    private URI moreDetailsURI;

    // provider of tree content
    protected ITreeContentProvider contentProvider;

    // filter through which all descriptors must pass (or null if all must be allowed)
    protected ITypedFilter<Descriptor> filter;

    // current filter on the tree viewer
    protected ViewerFilter curFilter;

    // provider of tree elements' labels
    protected ILabelProvider labelProvider;

    // manager whose descriptors are shown
    protected IManager<Descriptor, Entity> manager;

    // binding between the viewer and the manager
    private IManagerListener<Descriptor, Entity> mgrListener;

    // true to only show enabled items
    private boolean filterByEnablement;

    // list of listeners
    private ListenerList<ICheckStateChangedListener> listeners = new ListenerList<ICheckStateChangedListener>();

    // helper to implement checked only behavior
    protected CheckGreyTreeHelper<Descriptor> checkGreyTreeHelper;

    // set of descriptors to remove
    private Set<Descriptor> toRemove = new HashSet<Descriptor>();

    // set of descriptors whose uninstall proviider is to be uninstalled
    private Set<Descriptor> toUninstall = new HashSet<Descriptor>();

    // set of descriptors to refresh
    protected Set<Descriptor> toRefresh = new HashSet<Descriptor>();

    // true to show compatibility text in the description
    private boolean showCompatibility;

    // true to show a link to launch the update manager
    private boolean showInstallerLink;

    // link to launch the update manager
    private Link installerLink;

    // message to be displayed for the installer link
    private String installerMessage;

    // command to be executed by the installer link
    private Command installerCommand;

    // runnable used for refreshing viewers (to help coalesce refresh calls)
    private Runnable refreshRunnable;

    /**
     * Constructor.
     *
     * @param parent
     *            parent control
     * @param style
     *            widget style
     */
    public BaseManagerComposite(Composite parent, int style) {
        // No controls are built here. Subclasses call the configuration setters, then
        // createControl, then go.
        super(parent, style);
    }

    /**
     * Must be called before createControls, to set up the controls to show the UpdateManager link; only does so if the UpdateManager is installed.
     *
     * @param installerMessage
     *            to show in the link
     */
    protected void showInstallerLink(String installerMessage) {
        // The link is enabled only when both the command service and the installer command exist.
        // Otherwise showInstallerLink stays false and createControl creates no link. This must run
        // before createControl, which reads the flag.
        ICommandService service = PlatformUI.getWorkbench().getService(ICommandService.class);
        if (service != null) {
            Command command = service.getCommand("com.pelnelio.studio.installer.addRemoveSoftware"); //$NON-NLS-1$
            if (command != null) {
                installerCommand = command;
                this.installerMessage = installerMessage;
                showInstallerLink = true;
            }
        }
    }

    /**
     * Must be called before createControls, to control whether the descriptor enablement state is used for filtering.
     *
     * @param filter
     *            true to filter out descriptors that are not enabled
     */
    protected void setFilterByEnablement(boolean filter) {
        filterByEnablement = filter;
    }

    /**
     * Must be called before createControls, to show compatibility text in the description.
     *
     * @param showCompatibility
     *            true to show compatibility info.
     */
    protected void setShowCompatibility(boolean showCompatibility) {
        this.showCompatibility = showCompatibility;
    }

    /**
     * Add an listener for check state change events.
     *
     * @param listener
     *            listener to be added.
     */
    public void addCheckStateChangedListener(ICheckStateChangedListener listener) {
        listeners.add(listener);
    }

    /**
     * Remove a check state change listener.
     *
     * @param listener
     *            listener to be removed.
     */
    public void removeCheckStateChangedListener(ICheckStateChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Binds this viewer to the given manager so that the view refreshes when the manager does, descriptors can be added and removed.
     *
     * @param service
     */
    protected void connectManager(IManager<Descriptor, Entity> service) {
        // remember the manager
        this.manager = service;

        // set up the manager listener
        mgrListener = new IManagerListener<Descriptor, Entity>() {

            @Override
            public void registryEventFired(IEvent<Descriptor> event) {
                // This may be called on any thread. doHandleEvent moves the work to the UI thread.
                doHandleRegistryEvent(event);
            }

            @Override
            public void managerEventFired(IEvent<Entity> event) {
                doHandleManagerEvent(event);
            }
        };
        // The listener is removed when this composite is disposed, so the manager stops calling a
        // disposed composite.
        manager.addListener(mgrListener);

        // clean up the manager listener upon dispose
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                manager.removeListener(mgrListener);
            }
        });
    }

    /**
     * Handles the given registry event by default by scheduling a refresh.
     *
     * @param event
     */
    protected void doHandleRegistryEvent(IEvent<Descriptor> event) {
        doHandleEvent(event);
    }

    /**
     * Handles the given manager event by default by scheduling a refresh.
     *
     * @param event
     */
    protected void doHandleManagerEvent(IEvent<Entity> event) {
        doHandleEvent(event);
    }

    /**
     * Handles the given event by default by scheduling a refresh.
     *
     * @param event
     */
    protected void doHandleEvent(final IEvent<?> event) {
        // Manager and registry events may arrive off the UI thread, so the handling is posted to
        // the default display. Removal events, like all other events, schedule the coalesced
        // refresh, which drops deleted descriptors from the checked set and updates the tree.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    /**
     * Schedules a refresh on the UI thread, coalescing repeated requests. Performs a refilter and does a refresh in the tree viewer.
     */
    public synchronized void refresh() {
        // A non-null refreshRunnable means a refresh is already queued but hasn't run yet. Further
        // calls until then do nothing, so bursts of events cause one viewer refresh. The method is
        // synchronized because manager events may call it from any thread.
        if (refreshRunnable == null) {
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    synchronized (BaseManagerComposite.this) {
                        // The pending marker is cleared before the work starts, so a request made
                        // during this refresh schedules a new pass instead of being dropped.
                        refreshRunnable = null;
                    }

                    // confirm viewer is ok (might have been disposed), and do
                    // a refresh
                    if (treeViewer == null || treeViewer.getControl().isDisposed()) {
                        return;
                    }

                    // The refilter runs before the viewer refresh, so the checked set no longer
                    // holds deleted descriptors when the tree repaints.
                    refilter();
                    treeViewer.refresh(true);
                }
            };

            // schedule this to be done on the UI thread; note that this allows
            // refresh requests to be
            // coalesced (as long as the scheduled event hasn't run yet)
            Display.getDefault().asyncExec(refreshRunnable);
        }
    }

    /**
     * Refilters the checked elements to match the state of the manager; i.e. removes now deleted elements.
     */
    protected void refilter() {
        // nothing to do before the controls are set up
        if (checkGreyTreeHelper == null) {
            // The helper is created in setupEvents during createControl, so events that arrive
            // before the controls exist are ignored.
            return;
        }

        boolean changed = false;
        // The checked-elements collection is edited through its own iterator while it is walked. A
        // descriptor counts as deleted when it has no parent and isn't the tree input, or when its
        // parent's children no longer include it.
        for (Iterator<Descriptor> iter = checkGreyTreeHelper.getCheckedElements().iterator(); iter.hasNext();) {
            Descriptor descr = iter.next();
            boolean deleted = false;
            Object parent = contentProvider.getParent(descr);
            if (parent == null && descr != treeViewer.getInput()) {
                deleted = true;
            } else if (!ArrayUtils.contains(contentProvider.getChildren(parent), descr)) {
                deleted = true;
            }
            if (deleted) {
                iter.remove();
                changed = true;
            }
        }
        // Check and grey states are recomputed only when something was removed.
        if (changed) {
            checkGreyTreeHelper.updateCheckGreyState();
        }
    }

    /**
     * Creates the main layout (table and description) in this composite.
     *
     * @param parent
     *            parent control
     * @param showDescription
     *            true to show description; false to not show it for a more compact layout
     */
    protected void createControl(Composite parent, boolean showDescription) {
        // set up the main composite
        GridLayoutFactory.fillDefaults().numColumns(1).margins(0, 0).applyTo(this);

        // Without a description, descriptionLabel, description and moreDetailsLink stay null.
        // doSetSelectedDescriptor and setupEvents guard against that.
        if (showDescription) {
            // create sash consisting of the table and the description
            SashForm sash = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
            sash.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
            // Preferred size is 400 by 350, and the sash takes all extra space.
            GridDataFactory.fillDefaults().grab(true, true).hint(400, 350).applyTo(sash);

            // create sections under sash
            Composite tableSection = createTableSection(sash);
            Composite descriptionSection = createDescriptionSection(sash);

            // size sections within sash
            GridDataFactory.fillDefaults().grab(true, true).applyTo(tableSection);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(descriptionSection);
            // Table and description start with equal halves of the sash height.
            sash.setWeights(new int[] { 50, 50 });
        } else {
            Composite tableSection = createTableSection(this);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(tableSection);
        }

        // install the installer link if needed
        if (showInstallerLink) {
            // The installer link is created after the table section, so it sits on the last row,
            // aligned right.
            installerLink = new Link(this, SWT.NONE);
            // The whole message is one anchor, so any part of it is clickable. The href value
            // isn't read by the click handler.
            installerLink.setText("<a href=\"click\">" + installerMessage + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
            GridDataFactory.fillDefaults().grab(true, false).align(SWT.RIGHT, SWT.BOTTOM).applyTo(installerLink);
        }

        // set up event handling
        setupEvents();
    }

    /**
     * Sets the filter to be applied to the tree viewer.
     *
     * @param filter
     *            delegate in charge of actually filtering
     */
    public void setFilter(ITypedFilter<Descriptor> filter) {
        this.filter = filter;
        // Before the viewer exists, the filter is only stored. createTreeComposite installs it
        // later.
        if (treeViewer != null) {
            setupTreeFilter();
        }
    }

    /**
     * Returns the filter applied to the tree viewer.
     *
     * @return filter; or null if there isn't one
     */
    public ITypedFilter<Descriptor> getFilter() {
        return filter;
    }

    /**
     * Creates the table section.
     *
     * @param parent
     *            parent control
     * @return table composite
     */
    protected Composite createTableSection(Composite parent) {
        Composite section = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 3).applyTo(section);

        Composite treeComp = createTreeComposite(section);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(treeComp);

        // place buttons next to the table
        Composite buttonsComposite = createButtons(section);
        if (buttonsComposite != null) {
            GridDataFactory.fillDefaults().grab(false, true).applyTo(buttonsComposite);
        }

        return section;
    }

    /**
     * Creates the tree viewer.
     *
     * @param parent
     *            parent control
     * @return tree composite
     */
    protected Composite createTreeComposite(Composite parent) {
        Composite treeComp = new Composite(parent, SWT.NONE);

        GridLayoutFactory.fillDefaults().applyTo(treeComp);

        // control will have nominal height, but will grab available space
        treeViewer = new CheckboxTreeViewer(treeComp, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);

        // this boosts performance a lot if there are lots of installed items
        // (e.g. 100),
        // but may cause trouble if the descriptor hashcode depends on the files
        // on disk
        treeViewer.setUseHashlookup(true);

        Tree tree = treeViewer.getTree();
        GridDataFactory.fillDefaults().grab(true, true).applyTo(tree);
        tree.setLinesVisible(true);
        tree.setHeaderVisible(false);

        // set up the tree's ctp and lp
        setupLabelAndContentProvider(treeViewer);
        // setupLabelAndContentProvider must assign both contentProvider and labelProvider.
        // Creation stops here otherwise.
        if (contentProvider == null || labelProvider == null) {
            throw new IllegalStateException("must set contentProvider and labelProvider"); //$NON-NLS-1$
        }

        // sort the tree elements
        treeViewer.setSorter(new ViewerSorter());

        // set up tree filter (hiding filtered out items)
        setupTreeFilter();

        return treeComp;
    }

    /**
     * Must be implemented to create and set the label and content provider for the tree.
     *
     * @param treeViewer
     */
    protected abstract void setupLabelAndContentProvider(CheckboxTreeViewer treeViewer);

    /**
     * Sets up the tree viewer filters.
     */
    protected void setupTreeFilter() {
        // remove existing filter
        if (curFilter != null) {
            // The previous wrapper is removed first, so repeated setFilter calls replace the
            // filter instead of stacking them.
            treeViewer.removeFilter(curFilter);
        }

        // add folder filter first (we will decide whether the folder must be
        // filtered out)
        curFilter = wrapFilter(filter);
        // The wrapper is installed even when no user filter is set, because it also hides hidden
        // descriptors and pending removals.
        treeViewer.addFilter(curFilter);
    }

    /**
     * Wraps the given filter such that children are also filtered if the parent is, and descriptors scheduled for removal are hidden.
     *
     * @param filter
     *            filter to be wrapped (may be null)
     * @return wrapped filter
     */
    protected ViewerFilter wrapFilter(final ITypedFilter<Descriptor> filter) {
        return new ViewerFilter() {
            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                // Descriptors scheduled for removal are hidden at once, even though the manager
                // still holds them. They are only collected in toRemove and returned by
                // getToRemove.
                if (toRemove.contains(element)) {
                    return false;
                }
                return doTreeElementFilter(filter, parentElement, element);
            }
        };
    }

    /**
     * Determines whether the given tree element should pass the view filters.
     *
     * @param filter
     *            custom filter set by user
     * @param parentElement
     * @param element
     * @return true if the element should get through the filters
     */
    @SuppressWarnings("unchecked")
    protected boolean doTreeElementFilter(ITypedFilter<Descriptor> filter, Object parentElement, Object element) {
        // Elements that aren't descriptors always pass.
        if (!(element instanceof IDescriptor)) {
            return true;
        }

        Descriptor desc = (Descriptor) element;
        if (desc.isHidden()) {
            return false;
        }

        // A descriptor is also hidden when its direct parent is hidden. Only one level up is
        // checked. The parent of an IParentable is cast to IDescriptor.
        if (desc instanceof IParentable && ((IParentable) desc).getParent() != null
                && ((IDescriptor) ((IParentable) desc).getParent()).isHidden()) {
            return false;
        }

        // Enablement filtering applies only to descriptors the manager can find by id. Descriptors
        // it doesn't know pass this check.
        if (filterByEnablement && manager != null && manager.findDescriptor(desc.getId()) != null && !manager.isEnabled(desc)) {
            return false;
        }

        if (filter != null) {
            try {
                // A filter that throws ClassCastException for an element is treated as not
                // applying to it, so the element is shown.
                return filter.accept(desc);
            } catch (ClassCastException e) {
                // element does not apply to the filter
                return true;
            }
        }

        return true;
    }

    /**
     * Creates the control that goes to the right of the table (vertically layed out buttons for add, edit, remove, etc.).
     *
     * @param parent
     *            parent control
     * @return buttons control
     */
    protected Composite createButtons(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);

        GridLayoutFactory.fillDefaults().margins(6, 0).applyTo(composite);
        // Subclasses overriding createButtons may leave these buttons null or return null.
        // createTableSection and setupEvents allow both.
        selectAllButton = createButton(composite, Messages.getString("BaseManagerComposite.buttonSelectAll")); //$NON-NLS-1$
        selectNoneButton = createButton(composite, Messages.getString("BaseManagerComposite.buttonSelectNone")); //$NON-NLS-1$

        return composite;
    }

    /**
     * Creates a spacer control in the given parent, that occupies the available space.
     *
     * @param parent
     *            parent control
     */
    protected void createFillSpacer(Composite parent) {
        // add a default spacer
        Label label = new Label(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(label);
    }

    /**
     * Creates a nominal spacer control in the given parent.
     *
     * @param parent
     *            parent control
     */
    protected void createSpacer(Composite parent) {
        // add a default spacer
        Label label = new Label(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
    }

    /**
     * Creates a button with the given label in the given parent widget.
     *
     * @param parent
     *            parent control
     * @param string
     *            text of the button
     * @return created button
     */
    protected Button createButton(Composite parent, String string) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(string);

        // button width is the approximate text width, plus some white space
        int width = FontUtils.getApproxWidth(button, string.length()) + 30;
        // The width hint is the approximate text width plus 30 pixels. For example, a 70-pixel
        // estimate gives a 100-pixel hint.
        GridDataFactory.fillDefaults().hint(width, SWT.DEFAULT).grab(true, false).applyTo(button);
        return button;
    }

    /**
     * Creates the description section.
     *
     * @param parent
     *            parent control
     * @return description control
     */
    protected Composite createDescriptionSection(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 3).applyTo(composite);

        descriptionLabel = new Label(composite, SWT.NONE);
        descriptionLabel.setText(Messages.getString("BaseManagerComposite.labelDescription2")); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(descriptionLabel);

        moreDetailsLink = new Link(composite, SWT.NONE);
        moreDetailsLink.setText("<a href=\"link\">" + Messages.getString("BaseManagerComposite.linkMoreDetails") + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(moreDetailsLink);

        description = createDescriptionComposite(composite);
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(description);
        // This text is shown while no descriptor is described.
        description.setNothingSelectedMessage(Messages.getString("BaseManagerComposite.messageDescription")); //$NON-NLS-1$

        return composite;
    }

    /**
     * Creates the description composite. Enabled subclasses to specialize the control.
     *
     * @param composite
     *            parent control
     * @return description composite
     */
    protected DescriptionComposite createDescriptionComposite(Composite composite) {
        return new DescriptionComposite(composite, SWT.BORDER);
    }

    /**
     * Sets up the dialog events.
     */
    protected void setupEvents() {
        // set up the selection handling
        checkGreyTreeHelper = createCheckGreyTreeHelper();

        // detect selection of the descriptors tree
        treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Only the first selected element drives the description. An empty selection, or
                // one that isn't a descriptor, clears it.
                Object sel = ((IStructuredSelection) event.getSelection()).getFirstElement();
                if (sel != null && sel instanceof IDescriptor) {
                    doSetSelectedDescriptor((Descriptor) sel);
                } else {
                    doSetSelectedDescriptor(null);
                }
            }
        });

        // detect check states changing of the descriptors tree, in order to
        // noify own listeners
        treeViewer.addCheckStateListener(new ICheckStateListener() {
            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {
                // This runs on user clicks in the tree's check boxes.
                fireListeners();
            }
        });

        // add the "refresh" support, to allow selected items to be refreshed
        ManagerCompositeUtils.addRefreshSupport(manager, treeViewer.getTree(), new ManagerCompositeUtils.RefreshSingleDescriptor<Descriptor>() {
            @Override
            public Descriptor getCurrentDescriptor() {
                // The selected descriptor is read when a refresh is requested, not when the
                // support is installed.
                return selectedDescriptor;
            }
        });

        // handle "Select All" button
        if (selectAllButton != null) {
            selectAllButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Select all and select none change checks from code, which the viewer's check
                    // listener doesn't report, so own listeners are fired explicitly.
                    checkGreyTreeHelper.selectAll();
                    fireListeners();
                }
            });
        }

        // handle "Select None" button
        if (selectNoneButton != null) {
            selectNoneButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    checkGreyTreeHelper.selectNone();
                    fireListeners();
                }
            });
        }

        // handle "more details..." link.
        if (moreDetailsLink != null) {
            moreDetailsLink.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    if (moreDetailsURI == null) {
                        return;
                    }
                    try {
                        PlatformUtils.showWebPageInExternalBrowser(moreDetailsURI.toURL());
                    } catch (MalformedURLException e1) {
                        // A malformed URI is only logged; the user sees nothing.
                        Activator.reporter.logError("invalid 'more info' URI: " + moreDetailsURI, e1); //$NON-NLS-1$
                    }
                }
            });
        }

        // handle the installer link
        if (installerLink != null) {
            installerLink.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    if (installerCommand == null) {
                        return;
                    }
                    try {
                        installerCommand.executeWithChecks(new ExecutionEvent());
                    } catch (Exception e1) {
                        // A failure to launch the installer command is logged and shown to the
                        // user.
                        Activator.reporter.logAndShowError("Failed to launch installer UI", e1); //$NON-NLS-1$
                    }
                }
            });
        }
    }

    /**
     * Fires all listeners. Notifies them that the set of checked descriptors (if any) has changed.
     */
    protected void fireListeners() {
        listeners.fire(new ListenerList.IFire<ICheckStateChangedListener>() {
            @SuppressWarnings("unchecked")
            @Override
            public void fire(ICheckStateChangedListener listener) {
                // The checked set is read inside fire, so each listener gets its own fresh array
                // of the current checked descriptors.
                Collection<Descriptor> list = checkGreyTreeHelper.getCheckedElements();
                listener.checkStateChanged(list.toArray(new IDescriptor[list.size()]));
            }
        });
    }

    /**
     * Must return a working instance of a {@link CheckGreyTreeHelper}.
     * <p>
     * The default implementation will create one using the Strategy.AUTO_CHECK_CHILDREN strategy.
     *
     * @return the created helper
     */
    protected CheckGreyTreeHelper<Descriptor> createCheckGreyTreeHelper() {
        // The default strategy is AUTO_CHECK_CHILDREN. Subclasses may supply another helper.
        return new CheckGreyTreeHelper<Descriptor>(treeViewer, IDescriptor.class, CheckGreyTreeHelper.Strategy.AUTO_CHECK_CHILDREN);
    }

    /**
     * Sets up the view to show the previously chosen (if chosen) and available sub-types.
     */
    public void go() {
        // bring the view up to date
        treeViewer.setInput(getTreeInput());

        // remember initial checked items and replace them
        if (initialCheckedDescriptors == null) {
            // The initial set is determined only once. Later calls reuse it, as does
            // getInitialCheckedDescriptors.
            initialCheckedDescriptors = determineInitialCheckedDescriptors();
        }

        // The helper's collection is changed in place: cleared, then refilled. Each call to go
        // therefore resets the checks to the initial set. go needs createControl to have run
        // first, because it uses treeViewer and checkGreyTreeHelper.
        getCheckedElements().clear();
        getCheckedElements().addAll(initialCheckedDescriptors);

        // expand the top level
        treeViewer.expandToLevel(1);

        // apply filter (we could have filtered categories whose items were
        // checked initially)
        refilter();

        // make sure to update the grey/check state after setting up the checked
        // elements
        checkGreyTreeHelper.updateCheckGreyState();
    }

    /**
     * @return currently checked elements
     */
    public Collection<Descriptor> getCheckedElements() {
        // Callers here (go, doRemove, doAddDescriptors) change check state by editing this
        // returned collection directly. They then call updateCheckGreyState.
        return checkGreyTreeHelper.getCheckedElements();
    }

    /**
     * @return array of descriptors that are to be removed (empty if none)
     */
    public Descriptor[] getToRemove() {
        // The array's component type is the manager's descriptor interface class. Order comes from
        // a HashSet, so it is unspecified.
        return ArrayUtils.toArray(manager.getConfig().getDescriptorIntfClass(), toRemove);
    }

    /**
     * @return array of descriptors that are to be uninstalled (empty if none)
     */
    public Descriptor[] getToUninstall() {
        return ArrayUtils.toArray(manager.getConfig().getDescriptorIntfClass(), toUninstall);
    }

    /**
     * @return array of descriptors that are to be refreshed (empty if none)
     */
    public Descriptor[] getToRefresh() {
        return ArrayUtils.toArray(manager.getConfig().getDescriptorIntfClass(), toRefresh);
    }

    /**
     * Must return an object that will be set as input to the tree viewer (e.g. a {@link ICompositeDescriptor}.
     *
     * @return an object that will be set as input to the tree viewer
     */
    protected abstract Object getTreeInput();

    /**
     * Called (only once) to determine initial checked descriptors.
     *
     * @return initially checked descriptors.
     */
    protected abstract Collection<Descriptor> determineInitialCheckedDescriptors();

    /**
     * Gets the initially checked descriptors, determining them on first use.
     *
     * @return the initially checked descriptors
     */
    public Collection<Descriptor> getInitialCheckedDescriptors() {
        // The set is determined at most once, on first use, shared with go.
        if (initialCheckedDescriptors == null) {
            initialCheckedDescriptors = determineInitialCheckedDescriptors();
        }
        return initialCheckedDescriptors;
    }

    /**
     * Sets the descriptors to be initially checked.
     *
     * @param descrs
     *            the initially checked descriptors
     */
    public void setInitialCheckedDescriptors(Collection<Descriptor> descrs) {
        // Calling this before go overrides the initial set. A null value means it is determined
        // again on next use.
        initialCheckedDescriptors = descrs;
    }

    /**
     * Selects the given descriptor. Scrolls the tree viewer to the given descriptor, making it selected and in view.
     *
     * @param selected
     *            the descriptor to be selected
     */
    public void setSelectedDescriptor(Descriptor selected) {
        doSetSelectedDescriptor(selected);
        // The selection listener fires as well and calls doSetSelectedDescriptor with the viewer's
        // first selected element. Reveal is true, so the item is scrolled into view.
        treeViewer.setSelection(selectedDescriptor != null ? new StructuredSelection(selectedDescriptor) : null, true);
    }

    /**
     * Sets the selected descriptor while updating UI state.
     *
     * @param selected
     *            the new selected descriptor.
     */
    protected void doSetSelectedDescriptor(Descriptor selected) {
        selectedDescriptor = selected;

        // update "Description" label and associated description text
        if (description != null) {
            // Categories and an empty selection show the generic label with no description.
            if (selectedDescriptor != null && !(selectedDescriptor instanceof CategoryDescriptor)) {
                descriptionLabel.setText(MessageFormat.format(Messages.getString("BaseManagerComposite.labelDescriptionFor"), selectedDescriptor.getLabel())); //$NON-NLS-1$
                description.setDescribable(selectedDescriptor);
                if (showCompatibility) {
                    // The suffix is set only when compatibility display was turned on before
                    // createControl.
                    description.setSuffixText(getCompatibilityText());
                }
            } else {
                descriptionLabel.setText(Messages.getString("BaseManagerComposite.labelDescription")); //$NON-NLS-1$
                description.setSuffixText(null);
                description.setDescribable(null);
            }

            // update "more details" link
            if (selectedDescriptor != null) {
                // The "moreInfoUri" property is cast to URI. It is read for categories too, so a
                // category can still enable the link.
                moreDetailsURI = (URI) selected.getProperty("moreInfoUri"); //$NON-NLS-1$
            } else {
                moreDetailsURI = null;
            }
            // The link is enabled only when a URI is present. The click handler checks for null
            // again.
            moreDetailsLink.setEnabled(moreDetailsURI != null);
        }
    }

    /**
     * Sublcasses may override to provide custom compatibility text.
     *
     * @return descriptor compatibilty text; null for none.
     */
    protected String getCompatibilityText() {
        return null;
    }

    /**
     * @return currently checked descriptors of the given type
     */
    @SuppressWarnings("unchecked")
    public <T extends IDescriptor> T[] getCheckedDescriptors(Class<T> klass) {
        // The LinkedHashSet copy keeps the checked order and leaves the helper's collection
        // untouched while non-matching types are removed.
        Set<Descriptor> checkedElements = new LinkedHashSet<Descriptor>(getCheckedElements());
        for (Iterator<Descriptor> iter = checkedElements.iterator(); iter.hasNext();) {
            Descriptor desc = iter.next();
            if (!klass.isInstance(desc)) {
                iter.remove();
            }
        }
        // The array is created with klass as its component type.
        return ArrayUtils.toArray(klass, checkedElements);
    }

    /**
     * Allows the user to add descriptors (using an embedded dialog) and sets them checked state to enabled.
     *
     * @param itemsName
     *            name of items
     * @param helpId
     *            help context id
     */
    protected void doAddDescriptors(String itemsName, String helpId) {
        // create and show the dialog taking settings from the settings map
        Shell shell = getShell();
        AddDescriptorsDialog<Descriptor> dialog = new AddDescriptorsDialog<Descriptor>(shell, manager, itemsName, helpId, Activator.getDefault()
                .getDialogSettings());
        final Descriptor[] descrs = dialog.run();
        // A null result means the dialog was cancelled, so nothing is registered.
        if (descrs == null) {
            return;
        }

        for (final Descriptor descr : descrs) {
            // if we had removed the item, undo that
            toRemove.remove(descr);

            // remove any prior descriptor that has the same id (to minimize
            // issues)
            Descriptor exist = manager.findDescriptor(descr.getId());
            // Any descriptor with the same id is removed first, so the manager holds the newly
            // added object.
            if (exist != null) {
                manager.removeDescriptor(exist);
            }

            // register the descriptor
            manager.registerDescriptor(descr);
        }

        // enable the newly registered descriptors (they may already be enabled)
        // or fire events
        try {
            // A failure to enable is logged only. The added descriptors are still checked below.
            manager.enable(descrs);
        } catch (CoreException e) {
            Activator.reporter.logException(e);
        }

        // update viewer to show checked state after the new items are
        // registered and enabled
        // note that the checked elements won't show up unless the viewer is
        // updated after that
        // and doing "treeViewer.refresh" would nuke the selection
        shell.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                // check all added elements (for convenience)
                for (Descriptor desc : descrs) {
                    // This skips descriptors that are already checked, so the collection holds no
                    // duplicates.
                    if (getCheckedElements().contains(desc)) {
                        continue;
                    }

                    getCheckedElements().add(desc);
                }

                // make sure all intermediate nodes are updated a and everything
                // will be refreshed
                checkGreyTreeHelper.updateCheckGreyState();
                // This queues another coalesced refresh through the display, after the check state
                // is updated.
                refresh();
            }
        });
    }

    /**
     * Must return true if the given descriptor may be removed.
     *
     * @param desc
     *            descriptor to be checked
     * @return true if the given descriptor may be removed
     */
    protected boolean canRemoveDescriptor(Descriptor desc) {
        // we can always remove user-defined descriptors
        if (!(Boolean) desc.getProperty("builtin")) { //$NON-NLS-1$
            return true;
        }

        // we can always remove transient descriptors
        if (ArrayUtils.contains(manager.getTransientDescriptors(), desc)) {
            // Transient descriptors can be removed even when built in.
            return true;
        }

        // means built in only if we can uninstall
        if (testCanUninstall(desc)) {
            // Built-in descriptors that aren't transient can be removed only when they can also be
            // uninstalled.
            return true;
        }

        return false;
    }

    /**
     * Confirms with the end user that the given descriptor should be removed. If removal is confirmed, will also offer to uninstall (if supported).
     *
     * @param itemName
     *            name of item
     * @param desc
     *            descriptor to be removed (if not user removal won't occur)
     * @return true if the descriptor was removed; false otherwise
     */
    protected boolean doRemoveConfirmation(String itemName, final Descriptor desc) {
        // confirm with user
        String msg = MessageFormat.format(Messages.getString("BaseManagerComposite.messageRemoveConfirmation"), itemName, ((ILabelProvider) treeViewer //$NON-NLS-1$
                .getLabelProvider(0)).getText(desc));

        // obtain or create a settings section to handle the dialog's own state
        // between invocations
        IDialogSettings removeSection = Activator.getDefault().getDialogSettings().getSection("removeConfirm"); //$NON-NLS-1$
        if (removeSection == null) {
            // The section is created on first use, so getBoolean("uninstall") later reads false
            // until the user ticks the box.
            removeSection = Activator.getDefault().getDialogSettings().addNewSection("removeConfirm"); //$NON-NLS-1$
        }
        final IDialogSettings removeSettings = removeSection;

        // This is a one-element array because the anonymous dialog must assign the button and can
        // only capture effectively final locals.
        final Button[] uninstallButton = { null };
        final boolean canUninstall = testCanUninstall(desc);
        final String uninstallText = MessageFormat.format(Messages.getString("BaseManagerComposite.textUninstall"), itemName); //$NON-NLS-1$

        // create the dialog with a custom area to enable ability to uninstall
        Dialog dialog = new MessageDialog(getShell(), MessageFormat.format(Messages.getString("BaseManagerComposite.dialogTextRemove"), itemName), null, //$NON-NLS-1$
                msg, MessageDialog.CONFIRM, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 1) {
            @Override
            protected int getShellStyle() {
                // allow resizing
                return super.getShellStyle() | SWT.RESIZE;
            }

            @Override
            protected IDialogSettings getDialogBoundsSettings() {
                // Dialog bounds are kept in the same "removeConfirm" section as the uninstall
                // choice.
                return removeSettings;
            }

            @Override
            protected Control createCustomArea(Composite parent) {
                Composite c = new Composite(parent, SWT.NONE);
                GridLayoutFactory.fillDefaults().applyTo(c);
                GridDataFactory.fillDefaults().grab(true, false).applyTo(c);

                uninstallButton[0] = new Button(c, SWT.CHECK);
                GridDataFactory.fillDefaults().grab(true, false).applyTo(uninstallButton[0]);
                uninstallButton[0].setText(uninstallText);
                // The last choice is restored from the settings. When uninstall isn't possible the
                // box is disabled but still shows the saved state.
                uninstallButton[0].setSelection(removeSettings.getBoolean("uninstall")); //$NON-NLS-1$
                uninstallButton[0].setEnabled(canUninstall);

                uninstallButton[0].addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        removeSettings.put("uninstall", uninstallButton[0].getSelection()); //$NON-NLS-1$
                    }
                });

                return c;
            }
        };

        // remove item if user confirms
        boolean remove = (dialog.open() == 0);
        // Button index 0 is YES. The dialog's default button is index 1, NO.
        if (remove) {
            // The uninstall choice is read back from the settings, not from the button. The button
            // listener saves every toggle, and the dialog's widgets are gone once open returns.
            boolean uninstall = removeSettings.getBoolean("uninstall"); //$NON-NLS-1$
            doRemove(desc, uninstall);
        }

        return remove;
    }

    /**
     * Proceeds with removal of the descriptor.
     *
     * @param desc
     *            descriptor to be removed
     * @param uninstall
     *            true if descriptor is also to be uninstalled
     */
    protected void doRemove(Descriptor desc, boolean uninstall) {
        // This only records the request. The manager isn't changed here. The viewer refresh lets
        // the filter hide the descriptor, and the checked set loses it.
        if (uninstall) {
            toUninstall.add(desc);
        }
        toRemove.add(desc);

        // we had an item checked but now it is not checked
        checkGreyTreeHelper.getCheckedElements().remove(desc);
        checkGreyTreeHelper.updateCheckGreyState();
        treeViewer.refresh();
    }

    /**
     * Determines whether the given descriptor could be uninstalled (i.e. it lists installable units).
     */
    protected boolean testCanUninstall(Descriptor desc) {
        // A descriptor can be uninstalled when it lists at least one installable unit.
        List<String> ius = desc.gatherListProperty("installableUnits"); //$NON-NLS-1$
        if (ius.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Determines whether anything changed in this composite.
     */
    public boolean isDirty() {
        // if anything scheduled to be removed then clearly we need an update
        if (!toRemove.isEmpty() || !toUninstall.isEmpty()) {
            // Pending removals or uninstalls always count as a change.
            return true;
        }

        // nothing to compare against if either set is missing
        Collection<Descriptor> checkedElements = getCheckedElements();
        if (checkedElements == null || initialCheckedDescriptors == null) {
            // Without both collections there is nothing to compare against, so the composite
            // reports clean.
            return false;
        }

        // see if checked items have changed
        if (!new HashSet<Descriptor>(checkedElements).equals(new HashSet<Descriptor>(initialCheckedDescriptors))) {
            // Only membership is compared, not order. Duplicates collapse in the HashSet copies.
            return true;
        }

        // see if any member of the list has changed identity (actual object)
        for (Descriptor desc : checkedElements) {
            // Same ids with different objects also count as a change. doAddDescriptors replaces a
            // descriptor that has the same id, so re-adding one makes the composite dirty even
            // when the checked ids match.
            Descriptor orig = manager.findDescriptor(desc.getId());
            if (desc != orig) {
                return true;
            }
        }

        return false;
    }

    /**
     * Listens for changed to the set of checked elements.
     */
    public interface ICheckStateChangedListener {
        /**
         * Notifies the listener that the given set of descriptors has becomes checked or unchecked.
         *
         * @param descrs
         *            new set of checked descriptors.
         */
        void checkStateChanged(IDescriptor[] descrs);
    }

}
