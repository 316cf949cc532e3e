/*
 * Lets the user pick a project template, called an example, from a filterable tree and hands the
 * chosen one to the wizard's project descriptor; a vertical sash puts the tree above a description
 * of the selection. Templates load in the background: a pooled scheduler started in the
 * constructor polls Template.manager() and, once it reports loaded, refreshTemplateViewer swaps
 * the "loading" placeholder for all descriptors and restores saved preferences. Each time the page
 * is shown, updateFilteredTemplates runs a cancellable progress runnable that blocks on a
 * WaitForExamplesToLoadJob; a cancel keeps the page hidden. Two toggle buttons split the
 * configured filter into a part/SDK half and a toolchain half, and the halves switched off become
 * the label provider's incompatible filter. Manager events and filter changes request refreshes
 * through refreshViewerSoon.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards.pages;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.core.IWriteableModelDescriptor;
import com.pelnelio.ide.internal.api.core.PooledRunnableScheduler;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.BaseManagerListener;
import com.pelnelio.ide.internal.api.core.manager.IEvent;
import com.pelnelio.ide.internal.api.core.manager.IManagerListener;
import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.modules.IModuleDescriptor;
import com.pelnelio.ide.internal.api.project.core.modules.Module;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplate;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplateDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.Template;
import com.pelnelio.ide.internal.api.project.ui.templates.TemplateTreeContentProvider;
import com.pelnelio.ide.internal.api.project.ui.templates.TemplateTreeLabelProvider;
import com.pelnelio.ide.internal.api.project.ui.templates.TemplateViewerFilter;
import com.pelnelio.ide.internal.api.project.ui.wizards.IProjectWizard;
import com.pelnelio.ide.internal.api.project.ui.wizards.ITemplateWizard;
import com.pelnelio.ide.internal.api.project.ui.wizards.TemplateKitPartSDKToolchainFilter;
import com.pelnelio.ide.internal.api.ui.DescriptionComposite;
import com.pelnelio.ide.internal.api.ui.DescriptorPatternFilter;
import com.pelnelio.ide.internal.api.ui.LayoutUtils;
import com.pelnelio.ide.internal.api.ui.ManagerCompositeUtils;
import com.pelnelio.ide.internal.api.ui.SLSWizardDialog;
import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.ide.internal.project.ui.Activator;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeNodeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Relies on the usual page order: the constructor builds templateViewerFilter and starts the
 * scheduler, createControl builds the widgets, and setVisible shows the page. The wizard must
 * implement both ITemplateWizard and IProjectWizard because updateSelectedTemplate and
 * getCurrentKitId cast to them.
 */
public class TemplateSelectionPage extends WizardPage
{
	/**
	 * Doubles as the job family: LoadAllTemplatesJob.belongsTo matches this string
	 * case-insensitively, so the job manager can find or join these jobs by this name.
	 */
	public static final String LOAD_ALL_SOFTWARE_EXAMPLES_JOB_NAME = "Load All Software Examples";
	
	// prefs
	private static final String SETTING_FILTER_BY_PART_SDK = "filterTemplatesByPartSdk";
	/**
	 * Keys into the page's dialog settings. The two filter keys hold the toggle states and the id
	 * key holds the last selected template; savePrefs writes them on dispose and loadPrefs reads
	 * them on first load.
	 */
	private static final String SETTING_FILTER_BY_TOOLCHAIN = "filterTemplatesByToolchain";
	private static final String SETTING_SELECTED_TEMPLATE_ID = "selectedTemplateId";
	
	/**
	 * Holds filteredViewer as the top control of viewerAreaStack; a StackLayout shows only its
	 * topControl.
	 */
	private Composite viewerArea;
	private StackLayout viewerAreaStack;
	
	/**
	 * Assigned by setupFilter during construction and used later without null checks, so an
	 * override of setupFilter must still assign it.
	 */
	protected TemplateViewerFilter templateViewerFilter;
	
	private Tree tree;
	private FilteredTemplateTree filteredViewer;
	private TreeViewer templateViewer;
	private TemplateTreeLabelProvider templateLabelProvider;
	/**
	 * The full filter given to setFilterBehavior; changeFilterOption derives currentFilter and
	 * currentIncompatibleFilter from it.
	 */
	private ITypedFilter<ITemplateDescriptor> templateFilter;
	private PatternFilter filterPattern;
	private Button filterTemplatesByPartSDKButton;
	private Button filterTemplatesByToolchainButton;
	
	/**
	 * When this is null the filter buttons are hidden.
	 */
	private String filterByPartSDKLabel; 
	private String filterByToolchainLabel;
	private DescriptionComposite templateDescription;
	
	/**
	 * Ensures templMgrListener is added to the template manager only once, however often the page
	 * is shown.
	 */
	private boolean pageShown;
	
	/**
	 * Added on the first setVisible(true) and removed when the tree control is disposed.
	 */
	private IManagerListener<ITemplateDescriptor, ITemplate> templMgrListener;
	protected Runnable refreshViewerRunnable;
	protected boolean refreshQueued;
	/**
	 * Set by the scheduler tick once the manager reports loaded; until then updateViewerArea does
	 * nothing.
	 */
	protected boolean initialTemplatesLoaded;
	
	/**
	 * Null until the first refreshTemplateViewer, and that null is the first-load marker: it
	 * triggers loadPrefs and picks the "Loading" task name in updateFilteredTemplates.
	 */
	private ITemplateDescriptor[] templates;

	/**
	 * The selected template, or null when a category, error node or nothing is selected; savePrefs
	 * stores its id.
	 */
	private ITemplateDescriptor currentTemplate;
	
	/**
	 * Supplied by FilteredTemplateTree in createTemplateViewer and filled with the toggle buttons
	 * in createFilterButtons.
	 */
	private Composite filterButtons;

	/**
	 * Passed to templateViewerFilter, so templates it rejects are hidden; null when no filtering
	 * applies.
	 */
	private ITypedFilter<ITemplateDescriptor> currentFilter;

	/**
	 * Passed to the label provider instead of hiding anything; null when every active check is
	 * already in currentFilter.
	 */
	private ITypedFilter<ITemplateDescriptor> currentIncompatibleFilter;
	
	// delayed, pooled refresh of the template viewer
	private PooledRunnableScheduler scheduler;
	
	/**
	 * Message rows shown in place of templates when none can be shown; value fixes their order,
	 * since the sorter compares two ErrorNodes by it, so 1 comes before 2.
	 */
	public class ErrorNode extends TreeNode implements Comparable<ErrorNode>
	{		
		public String text;
		public Integer value;
			
		public ErrorNode(String text, Integer value)
		{
			super(text);
			this.text = text;
			this.value = value;
		}
		
		public int compareTo(ErrorNode other) {
			return this.value.compareTo(other.value);
		}
		
	}

	/**
	 * Lifecycle stages recorded by LoadTemplatesJobListener; WaitForExamplesToLoadJob keeps
	 * polling until it sees DONE.
	 */
	enum JobState
	{
		BEFORE_RUN,
		RUNNING,
		DONE
	}

	/**
	 * Set by the wait job's done callback and read in setVisible to decide whether the page is
	 * actually shown.
	 */
	private boolean wasJobCanceled = false;
	
	public TemplateSelectionPage(String title, String desc)
	{
		super("wizardPage");
		
		// setup the filter used to only show compatible templates
		setupFilter();
		
		setTitle(title);
		setDescription(desc);
		// Stays incomplete until updateSelectedTemplate receives a non-null template.
		setPageComplete(false);
		
		// Any registry event from the template manager only requests a refresh through the
		// scheduler rather than redrawing at once.
		this.templMgrListener = new BaseManagerListener<ITemplateDescriptor, ITemplate>()
		{
			@Override
			public void registryEventFired(IEvent<ITemplateDescriptor> event)
			{
				refreshViewerSoon();
			} 
		};
		
		// On first opening of the examples tab they may not be loaded yet as loading is done on a side thread. To work around
		// this we use a delayed refresh that triggers until the examples are loaded and available.
		scheduler = new PooledRunnableScheduler("Loading examples", 100, new Runnable() {
			// Runs on each scheduler tick; widget access has to happen on the UI thread, hence the
			// syncExec.
			public void run() {
				// Update the display on the UI thread
				Display.getDefault().syncExec(new Runnable()
				{
					public void run()
					{
						// Stops touching widgets once the page's tree has been disposed.
						if ( templateViewer.getControl().isDisposed() ) {
							return;
						}

						// While the manager is not yet loaded this tick does nothing.
						if (Template.manager().isLoaded()) {
							// Done, one time refresh is enough.
							scheduler.cancel();
							// initialTemplatesLoaded is still false during this refresh, so
							// updateViewerArea returns early and the empty-list warning is not
							// considered on this first pass.
							refreshTemplateViewer();
							initialTemplatesLoaded = Template.manager().isLoaded();
						}
					}
				});
			}
		});
		scheduler.start(0);
		
	}
	
	/**
	 * Override point for subclasses; it runs from the constructor, before any widget exists.
	 */
	protected void setupFilter()
	{
		templateViewerFilter = new TemplateViewerFilter();
		templateViewerFilter.setPreferredIDE("simplicity");
	}

	/**
	 * Callers never refresh the viewer directly; they notify the scheduler, which performs the
	 * refresh from its own tick.
	 */
	protected void refreshViewerSoon()
	{
		// delay refresh through the scheduler
		scheduler.eventOccurred();
	}

	/**
	 * savePrefs reads the toggle buttons, so it has to run before super.dispose() disposes the
	 * page's controls; the scheduler is stopped before that as well.
	 */
	@Override
	public void dispose()
	{
		savePrefs();
		scheduler.dispose();
		super.dispose();
	}
	
	/**
	 * Both toggles default to on when no setting is stored. The null checks matter because
	 * getBoolean on an absent key returns false, which would turn the filters off.
	 */
	private void loadPrefs()
	{
		boolean filterTemplatesPartSDK = true;
		boolean filterTemplatesToolchain = true;

		if (getDialogSettings().get(SETTING_FILTER_BY_PART_SDK) != null)
			filterTemplatesPartSDK = getDialogSettings().getBoolean(SETTING_FILTER_BY_PART_SDK);
		if (getDialogSettings().get(SETTING_FILTER_BY_TOOLCHAIN) != null)
			filterTemplatesToolchain = getDialogSettings().getBoolean(SETTING_FILTER_BY_TOOLCHAIN);

		filterTemplatesByPartSDKButton.setSelection(filterTemplatesPartSDK);
		filterTemplatesByToolchainButton.setSelection(filterTemplatesToolchain);
		
		// Applies the restored toggle states to the filters; the refresh this requests goes
		// through the scheduler.
		changeFilterOption();		
		
		String templateId = getDialogSettings().get(SETTING_SELECTED_TEMPLATE_ID);
		// Looks for the stored id among the loaded descriptors and selects the first match.
		// Nothing is selected if the id is empty, no longer present, or templates is still null.
		if (!TextUtils.isEmpty(templateId) && templates != null)
		{
			for (ITemplateDescriptor template : templates)
			{
				if (template.getId().equals(templateId))
				{
					// setSelection fires the selection listener from setupEvents, so the wizard
					// and page completion are updated as if the user had clicked.
					templateViewer.setSelection(new StructuredSelection(template));
					break;
				}
			}
		}
	}

	private void savePrefs()
	{
		getDialogSettings().put(SETTING_FILTER_BY_PART_SDK, filterTemplatesByPartSDKButton.getSelection());
		getDialogSettings().put(SETTING_FILTER_BY_TOOLCHAIN, filterTemplatesByToolchainButton.getSelection());
		
		// A null selection leaves any previously stored id in place, so an earlier choice survives
		// a session where nothing was picked.
		if (currentTemplate != null)
			getDialogSettings().put(SETTING_SELECTED_TEMPLATE_ID, currentTemplate.getId());
	}
	
	/**
	 * Rejects the wizard up front, because later code casts getWizard() to both interfaces.
	 */
	@Override
	public void setWizard(IWizard newWizard)
	{
		if (!(newWizard instanceof ITemplateWizard) ||
				!(newWizard instanceof IProjectWizard))
		{
			throw new IllegalArgumentException("requires ITemplateWizard + IProjectWizard");
		}
		
		super.setWizard(newWizard);
	}
	
	/**
	 * Sets the filter and the tooltip labels of the filter buttons.
	 * @param filter
	 * @param filterLabel
	 */
	public void setFilterBehavior(ITypedFilter<ITemplateDescriptor> filter, String filterLabel)
	{
		// May be called before createControl; then only the fields are stored, and
		// createFilterButtons applies the labels and visibility later.
		templateFilter = filter;
		templateViewerFilter.setFilter(filter);
		if ( templateViewer != null ) {
			refreshViewerSoon();
		}
		
		filterByPartSDKLabel = filterLabel;
		// Unlike the part/SDK tooltip, the toolchain tooltip always comes from the message bundle.
		filterByToolchainLabel = Messages.getString("TemplateSelectionPage.labelFilterTemplates");
		
		// The buttons already exist only after createControl; a null label hides both of them.
		if (filterTemplatesByPartSDKButton != null)
		{
			if (filterByPartSDKLabel == null)
			{
				filterTemplatesByPartSDKButton.setVisible(false);
				filterTemplatesByToolchainButton.setVisible(false);
			}
			else
			{
				filterTemplatesByPartSDKButton.setToolTipText(filterByPartSDKLabel);
				filterTemplatesByPartSDKButton.setVisible(true);
				
				filterTemplatesByToolchainButton.setToolTipText(filterByToolchainLabel);
				// The toolchain toggle only makes sense for the combined filter type, because
				// changeFilterOption can split only that type into two halves.
				filterTemplatesByToolchainButton.setVisible(templateFilter instanceof TemplateKitPartSDKToolchainFilter);
			}
		}
	}

	/**
	 * Order matters: createTemplateViewer creates filteredViewer and the filterButtons composite
	 * that createFilterButtons fills, and setupEvents needs both the buttons and the viewer.
	 */
	public void createControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		setControl(container);
		
		// create a sash to split between 2 sides
		SashForm sash = new SashForm(container, SWT.VERTICAL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(sash);
		
		viewerArea = new Composite(sash, SWT.NONE);
		createTemplateViewer(viewerArea);
		
		viewerAreaStack = new StackLayout();
		// Must be set before the layout is installed, or the stack shows nothing.
		viewerAreaStack.topControl = filteredViewer;
		viewerArea.setLayout(viewerAreaStack);
		
		createDescription(sash);

		// re-weight the sash
		sash.setWeights(new int[] {60, 40});
		
		// The buttons go into the composite supplied by FilteredTemplateTree, not into the page
		// container.
		createFilterButtons(filterButtons);

		setupEvents();
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), 
				"com.pelnelio.ide.project.ui.wizard_page_new_project_select_template"); //$NON-NLS-1$
	}

	/**
	 * Builds the filterable tree, installs a placeholder input shown until the templates load, and
	 * sets the sort order.
	 */
	private void createTemplateViewer(Composite container)
	{
		filterPattern = new DescriptorPatternFilter();
		// Lets text typed in the filter box match anywhere in a label, not only at its start.
		filterPattern.setIncludeLeadingWildcard(true);
		
		filteredViewer = new FilteredTemplateTree(container, 
				SWT.BORDER, filterPattern, true);
		filterButtons = filteredViewer.getButtons();
		
		templateViewer = filteredViewer.getViewer();
		templateViewer.setContentProvider(new TemplateTreeContentProvider());
		
		templateLabelProvider = new TemplateTreeLabelProvider();
		templateViewer.setLabelProvider(templateLabelProvider);
		
		// A throwaway descriptor whose label is the "loading" message; refreshTemplateViewer
		// replaces it with the real descriptors.
		ITemplateDescriptor loadingDescriptor = Template.manager().createDescriptor();
		// The viewer hashes its elements, and a descriptor's hash needs an id.
		((IWriteableModelDescriptor)loadingDescriptor).setId("loadingExamples"); //$NON-NLS-1$
		((IWriteableModelDescriptor)loadingDescriptor).setLabel(Messages.getString("TemplateSelectionPage.labelLoadingExamples")); //$NON-NLS-1$
		templateViewer.setInput(loadingDescriptor);
		
		templateViewer.addFilter(templateViewerFilter);
		
		tree = templateViewer.getTree();
		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		ManagerCompositeUtils.addRefreshSupport(Template.manager(), tree,
				new ManagerCompositeUtils.RefreshSingleDescriptor<ITemplateDescriptor>() {
					@Override
					public ITemplateDescriptor getCurrentDescriptor() {
						return currentTemplate;
					}
				});
		ManagerCompositeUtils.addRefreshSupport(Module.manager(), tree, 
				new ManagerCompositeUtils.RefreshSingleDescriptor<IModuleDescriptor>() {
					@Override
					public IModuleDescriptor getCurrentDescriptor() {
						return null;
					}
				});
		
		// Expands two levels on each new input, so the first level of children is visible without
		// clicking.
		templateViewer.setAutoExpandLevel(2);
		
		// Ordering rules: two ErrorNodes compare by value; two elements of the same kind fall back
		// to the default ViewerSorter comparison; otherwise a template descriptor always sorts
		// before a non-template. For a template and a category, this returns -1.
		templateViewer.setSorter(new ViewerSorter() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				
				boolean template1 = e1 instanceof ITemplateDescriptor;
				boolean template2 = e2 instanceof ITemplateDescriptor;
				if (e1 instanceof ErrorNode && e2 instanceof ErrorNode) {
					return ((ErrorNode)e1).compareTo((ErrorNode)e2);
				} else if (template1 == template2) {
					return super.compare(viewer, e1, e2);
				} else if (template1) {
					return -1;
				} else {
					return 1;
				}
				
			}
		});
	}
	
	/**
	 * Both toggles start pressed; loadPrefs later overwrites them from the stored settings.
	 */
	private void createFilterButtons(Composite container)
	{
		filterTemplatesByPartSDKButton = new Button(container, SWT.TOGGLE | SWT.FLAT);
		GridDataFactory.swtDefaults().applyTo(filterTemplatesByPartSDKButton);
		filterTemplatesByPartSDKButton.setSelection(true);
		filterTemplatesByPartSDKButton.setToolTipText(filterByPartSDKLabel);
		filterTemplatesByPartSDKButton.setImage(Activator.getImage("icons/full/obj16/icon_filter_part_sdk_16x16.png")); //$NON-NLS-1$
		if (filterByPartSDKLabel == null)
			LayoutUtils.setVisibleAndIncluded(filterTemplatesByPartSDKButton, false);

		filterTemplatesByToolchainButton = new Button(container, SWT.TOGGLE | SWT.FLAT);
		GridDataFactory.swtDefaults().applyTo(filterTemplatesByToolchainButton);
		boolean toolchainButtonVisible = templateFilter instanceof TemplateKitPartSDKToolchainFilter;
		filterTemplatesByToolchainButton.setSelection(true);
		filterTemplatesByToolchainButton.setToolTipText(filterByToolchainLabel);
		filterTemplatesByToolchainButton.setImage(Activator.getImage("icons/full/obj16/icon_filter_toolchain_16x16.png")); //$NON-NLS-1$
		LayoutUtils.setVisibleAndIncluded(filterTemplatesByToolchainButton, toolchainButtonVisible);
		
		// The toolchain toggle's context menu offers the toolchain preference page. The viewer is
		// refreshed only when that dialog closes with OK, because toolchain changes can alter what
		// the filter accepts.
		filterTemplatesByToolchainButton.addMenuDetectListener(new MenuDetectListener()
		{
			public void menuDetected(MenuDetectEvent e)
			{
				Menu menu = new Menu(filterTemplatesByToolchainButton);
				MenuItem item = new MenuItem(menu, SWT.PUSH);
				item.setText(Messages.getString("TemplateSelectionPage.textManageToolchains")); //$NON-NLS-1$
				item.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
								getShell(), "com.pelnelio.ide.ui.CppBuildToolchainsPreferencePage", null, null);//$NON-NLS-1$
						
						int ret = dialog.open();
						if (ret != Window.OK)
							return;
						
						// refresh examples after the toolchain preferences were confirmed
						templateViewer.refresh();
					}
				});
				
				// Pops the menu at the middle of the button's bottom edge; for a 24x16 button that
				// is (12, 16).
				Point sz = filterTemplatesByToolchainButton.getSize();
				SWTUtils.runMenu(filterTemplatesByToolchainButton, sz.x / 2, sz.y, menu);
			}
		});
		
		// fix ui layout
		((GridLayout)container.getLayout()).numColumns = container.getChildren().length;
	}

	/**
	 * The size hints ask for about 80 characters of width and 6 lines of height.
	 */
	private void createDescription(Composite container)
	{
		templateDescription = new DescriptionComposite(container, SWT.BORDER | SWT.WRAP | SWT.READ_ONLY);
		GridData descriptionGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		descriptionGridData.widthHint = convertWidthInCharsToPixels(80);
		descriptionGridData.heightHint = convertHeightInCharsToPixels(6);
		templateDescription.setLayoutData(descriptionGridData);
		templateDescription.setNothingSelectedMessage(Messages.getString("TemplateSelectionPage.textNoExamples")); //$NON-NLS-1$
	}

	/**
	 * Wires the toggles, the tree selection, double-click and disposal to page state.
	 */
	private void setupEvents()
	{
		SelectionAdapter filterButtonListener = new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				changeFilterOption();
			}
		};
		
		filterTemplatesByPartSDKButton.addSelectionListener(filterButtonListener);
		filterTemplatesByToolchainButton.addSelectionListener(filterButtonListener);

		templateViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				// Any selection that is not a template, such as a category or an error node,
				// clears the wizard's template and marks the page incomplete.
				IStructuredSelection selection = (IStructuredSelection)templateViewer.getSelection();
				Object element = selection.getFirstElement();
				if (element instanceof ITemplateDescriptor)
				{
					ITemplateDescriptor template = (ITemplateDescriptor)element;
					updateSelectedTemplate(template);
				}
				else
				{
					updateSelectedTemplate(null);
				}
			}
		});
		
		templateViewer.addDoubleClickListener(new IDoubleClickListener()
		{
			public void doubleClick(DoubleClickEvent event)
			{
				// Double-click advances only when a template is selected, because only then is the
				// page complete.
				if (isPageComplete())
					getContainer().showPage(getNextPage());
			}
		});

		// Ties listener removal to the tree's lifetime, matching the addListener done in
		// setVisible.
		templateViewer.getControl().addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				Template.manager().removeListener(templMgrListener);
			}
		});
	}

	/**
	 * Splits the configured filter according to the toggles. Example with the combined filter,
	 * part/SDK on and toolchain off: part/SDK mismatches are hidden and toolchain mismatches are
	 * passed on as incompatible. With a non-combined filter and part/SDK off, nothing is hidden
	 * and the whole filter marks incompatibility.
	 */
	protected void changeFilterOption()
	{
		boolean partSDK = filterTemplatesByPartSDKButton.getSelection();
		boolean toolchains = filterTemplatesByToolchainButton.getSelection();
		// Without the combined type, only the part/SDK toggle has any effect: the first branch
		// when it is on, the last branch when it is off.
		boolean toolchainFiltering = (templateFilter instanceof TemplateKitPartSDKToolchainFilter);
		
		// configure filters and incompatible filters
		if ((partSDK && toolchains) || (partSDK && !toolchainFiltering)) {
			currentIncompatibleFilter = null;
			currentFilter = templateFilter;
		} else if (partSDK && toolchainFiltering) {
			currentIncompatibleFilter = ((TemplateKitPartSDKToolchainFilter)templateFilter).getToolchainFilter();
			currentFilter = ((TemplateKitPartSDKToolchainFilter)templateFilter).getPartSDKFilter();
		} else if (toolchains && toolchainFiltering) {
			currentIncompatibleFilter = ((TemplateKitPartSDKToolchainFilter)templateFilter).getPartSDKFilter();
			currentFilter = ((TemplateKitPartSDKToolchainFilter)templateFilter).getToolchainFilter();
		} else {
			currentIncompatibleFilter = templateFilter;
			currentFilter = null;
		}

		// The label provider gets the checks that are switched off; the viewer filter gets the
		// ones still applied.
		templateLabelProvider.setIncompatibleFilter(currentIncompatibleFilter);
		templateViewerFilter.setFilter(currentFilter);
		
		refreshViewerSoon();
	}

	/**
	 * Blocks the calling thread inside the container's progress runnable until the wait job
	 * finishes, optionally reloading the registry first.
	 */
	protected void updateFilteredTemplates()
	{		
		try
		{			
			// fork=true runs the runnable off the UI thread, and cancelable=true shows a Cancel
			// button whose monitor the wait job polls.
			getContainer().run(true, true, new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException,
						InterruptedException
				{
					// A null templates array means the viewer has never been filled, so the task
					// is labelled as loading rather than updating.
					boolean first = templates == null;
					monitor.beginTask(first ? "Loading examples" : "Updating examples", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
					try
					{
						// A pending reload runs at once only when the registry starts out empty;
						// otherwise it is deferred until the wait job succeeds, and then scheduled
						// 1000 ms later. The flag is cleared in both cases so the reload happens
						// once.
						if (reloadTemplates && getInitialTemplates().length == 0)
						{
							reloadTemplates = false;
							loadAllTemplatesIntoRegistry(0);							
						}

						// Launch a separate job that waits for the examples to be loaded.
						WaitForExamplesToLoadJob waitJob = new WaitForExamplesToLoadJob("Loading examples", new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN));
						waitJob.setUser(true);
						waitJob.addJobChangeListener(new JobChangeAdapter()
						{
							public void done(IJobChangeEvent event)
							{
								// The result is okay if examples loaded, canceled if the user hits cancel.
								if (event.getResult().isOK())
								{
									wasJobCanceled = false;
									refreshViewerSoon();
									if (reloadTemplates)
									{
										reloadTemplates = false;
										loadAllTemplatesIntoRegistry(1000);
									}
								} else if (event.getResult().getSeverity() == IStatus.CANCEL) 
									wasJobCanceled = true;								
							}
						});
						// join blocks this runnable thread until the wait job ends, which keeps
						// the progress dialog up meanwhile.
						waitJob.schedule();
						waitJob.join();

					}
					catch (InterruptedException e)
					{
						Activator.reporter.logWarning("Examples job interrupted", e); //$NON-NLS-1$
					}
					
					monitor.done();
				}
			});
		}
		catch (InvocationTargetException e)
		{
			// A failure thrown inside the runnable arrives wrapped, so its cause is logged and
			// shown to the user.
			Activator.reporter.logAndShowError("Failed to scan examples", e.getCause()); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			// Any other exception, such as an InterruptedException from run, is only logged.
			Activator.reporter.logError("Failed to scan examples", e.getCause());
		}
	}

	/**
	 * On each show this first runs updateFilteredTemplates to completion, then calls
	 * super.setVisible, so a cancelled load keeps the page hidden.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			// The first show registers the manager listener; later shows skip this.
			if (!pageShown)
			{
				Template.manager().addListener(templMgrListener);
				pageShown = true;
			}
			
			// refresh the viewer so it looks correct
			updateFilteredTemplates();
						
			// Prevent the wizard page from showing if the user cancels the job that loads examples. 
			super.setVisible(!wasJobCanceled);
			
			// Only this dialog type exposes showProgressMonitor; it is turned off once the load
			// has finished.
			if (getContainer() instanceof SLSWizardDialog) {
				((SLSWizardDialog)getContainer()).showProgressMonitor(false);
			}
			
			// Puts keyboard focus in the filter text box so the user can start typing at once.
			filteredViewer.getFilterControl().setFocus();
		}
		else
		{
			super.setVisible(false);
		}
	}

	/**
	 * Override point for the descriptors shown; also used by updateFilteredTemplates to test
	 * whether the registry is empty.
	 */
	protected ITemplateDescriptor[] getInitialTemplates()
	{
		// this may seem weird, but the content provider knows how to resolve it (in case of Others category and such)
		return Template.manager().getAllDescriptors();
	}
	
	/**
	 * Keeps the page, the description pane and the wizard's project descriptor in step; a null
	 * template clears all three and leaves the page incomplete.
	 */
	protected void updateSelectedTemplate(ITemplateDescriptor template)
	{
		currentTemplate = template;
		
		// what we selected
		templateDescription.setDescribable(template);
		
		// set selected template
		IWriteableProjectDescriptor projectDescriptor = ((IProjectWizard)getWizard()).getWriteableProjectDescriptor();
		INewProjectDescriptor newProjectDescriptor = (INewProjectDescriptor) projectDescriptor;
		((ITemplateWizard)getWizard()).setTemplateDescriptor(newProjectDescriptor, template);
		
		if (template != null)
			setPageComplete(true);
		else
			setPageComplete(false);
	}

	/**
	 * Replaces only the viewer filter; the next changeFilterOption sets it back to currentFilter.
	 */
	public void setTemplateViewerFilter(ITypedFilter<ITemplateDescriptor> filter)
	{
		templateViewerFilter.setFilter(filter);
		if ( templateViewer != null ) {
			refreshViewerSoon();
		}
	}
	
	/**
	 * Reloads all descriptors into the viewer, restores preferences on the first load, then checks
	 * whether the empty-list warning should be shown.
	 */
	private void refreshTemplateViewer()
	{
		// ignore if disposed
		if (templateViewer.getControl().isDisposed())
			return;

		// restore state if we're loading for the first time
		boolean loadValues = (templates == null);
		
		// A fresh template content provider is needed because updateViewerArea may have swapped in
		// a TreeNodeContentProvider for the error rows.
		templateViewer.setContentProvider(new TemplateTreeContentProvider());
		
		// this may seem weird, but the content provider knows how to resolve it (in case of Others category and such)
		templates = getInitialTemplates();
		templateViewer.setInput(templates);
		
		// Preferences are restored only on the first fill, so later refreshes keep the user's
		// current toggles and selection.
		if (loadValues)
			loadPrefs();
		
		templateViewer.refresh();
		
		updateViewerArea();
	}
	
	/**
	 * Shows error rows when loading has finished, the tree is empty, and the filter box is empty.
	 */
	private void updateViewerArea()
	{
		// Before the first full load an empty tree only means loading is unfinished.
		if ((templateViewer == null ) || (!initialTemplatesLoaded) )
			return;
		
		// Show a warning in the viewer area when the list is empty
		if ((templateViewer.getTree().getItemCount() == 0) && (!filteredViewer.isFilterSet())) {		
			
			// The error rows are plain TreeNodes, so they need the generic tree-node provider
			// rather than the template one.
			templateViewer.setContentProvider(new TreeNodeContentProvider());
			templateViewer.setInput(createMissingTemplatesError().toArray(new ErrorNode[0]));
			
			viewerArea.layout();
		}
	}
	
	/**
	 * Builds two rows: a fixed headline with value 1 and a hint with value 2, so the sorter keeps
	 * the headline first.
	 */
	protected List<ErrorNode> createMissingTemplatesError()
	{
		ArrayList<ErrorNode> nodes = new ArrayList<ErrorNode>();
		ErrorNode treeNode = new ErrorNode("No examples are compatible with the selected part, kit, and sdk combination.", 1);
		treeNode.setParent(null);
		nodes.add(treeNode);
		
		// An empty kit id or the "none" kit produces the hint about selecting a kit; any other kit
		// gets the hint about kit and part combinations.
		String kitId = getCurrentKitId();
		if (TextUtils.isEmpty(kitId) || "com.pelnelio.ide.kit.none".equals(kitId))
		{
			treeNode = new ErrorNode("Examples are usually associated with specific kits (but 'None' is selected).", 2);
			treeNode.setParent(null);
		}
		else
		{
			treeNode = new ErrorNode("Examples usually rely on specific kit and part combinations.", 2);
			treeNode.setParent(null);			
		}
		nodes.add(treeNode);
		
		return nodes;
	}
	
	private String getCurrentKitId()
	{
		IWriteableProjectDescriptor projectDescriptor = ((IProjectWizard)getWizard()).getWriteableProjectDescriptor();
		return projectDescriptor.getKitId();
	}

	/**
	 * delay is in milliseconds: 0 when the registry was empty at show time, 1000 after a
	 * successful wait.
	 */
	public void loadAllTemplatesIntoRegistry(int delay)
	{
		// force a reload of all examples into the registry
		LoadAllTemplatesJob job = new LoadAllTemplatesJob(LOAD_ALL_SOFTWARE_EXAMPLES_JOB_NAME);
		job.schedule(delay);

	}
	
	/**
	 * Set from outside and consumed once by updateFilteredTemplates.
	 */
	private boolean reloadTemplates = false;
	
	public void setReloadTemplates(boolean reload)
	{
		this.reloadTemplates = reload;
	}

	/**
	 * Runs in the background under the name given; run calls resetSync and then ensureSync on the
	 * template manager and reports OK.
	 */
	public class LoadAllTemplatesJob extends Job
	{

		private String familyName = null;

		public LoadAllTemplatesJob(String name)
		{
			super(name);
			familyName = name;
		}

		protected IStatus run(IProgressMonitor monitor)
		{
			Template.manager().resetSync();
			Template.manager().ensureSync();
			return Status.OK_STATUS;

		}

		/**
		 * Matches families by their toString text, ignoring case; a null family never matches.
		 */
		public boolean belongsTo(Object family)
		{
			if ((family != null) && family.toString().equalsIgnoreCase(familyName))
			{
				return true;
			}
			return false;
		}
	}
	
	/**
	 * WaitForExamplesToLoadJob reads this listener; while it is null, only the manager's loaded
	 * flag is checked.
	 */
	public void setLoadAllTemplatesJobListener(LoadTemplatesJobListener listener) {
		this.loadTemplateJobListener = listener;
	}
	private LoadTemplatesJobListener loadTemplateJobListener;
	
	/**
	 * Records the last job event it received; getState returns BEFORE_RUN until running or done
	 * has been called.
	 */
	public class LoadTemplatesJobListener extends JobChangeAdapter
	{

		
		private JobState jobState = JobState.BEFORE_RUN;

		public void done(IJobChangeEvent event)
		{						
			jobState = JobState.DONE;
		}

		public void running(IJobChangeEvent event) {
			jobState = JobState.RUNNING;
		}
		
		public synchronized JobState getState() {
			return jobState;
		}

	}
		
	/**
	 * Keeps the progress dialog open until the examples are available, passing progress text to
	 * the outer runnable monitor.
	 */
	public class WaitForExamplesToLoadJob extends Job {

		private IProgressMonitor runnableMonitor;
		
		public WaitForExamplesToLoadJob(String name, IProgressMonitor runnableMonitor) {
			super(name);
			this.runnableMonitor = runnableMonitor;
		}

		protected IStatus run(IProgressMonitor monitor)
        {		
			// ensureSync is called before polling, so loading has been requested before the wait
			// begins.
			monitor.beginTask("Software examples", IProgressMonitor.UNKNOWN);
			
			Template.manager().ensureSync();
			
			// Wait for long-running job to finish
			runnableMonitor.subTask("loading");
			// Loops every 200 ms while a registered load listener has not reached DONE or the
			// manager is not yet loaded; both must hold before it exits.
			while (((loadTemplateJobListener != null) && !(loadTemplateJobListener.getState().equals(JobState.DONE))) ||	// Job is slow to start, so check we have run
					!(Template.manager().isLoaded()))  									// Check for the actual exit condition
			{
				// A cancel from either the outer dialog's monitor or this job's own monitor ends
				// the wait with CANCEL_STATUS, which the done callback records in wasJobCanceled.
				if ((runnableMonitor != null && runnableMonitor.isCanceled())||monitor.isCanceled())
					return Status.CANCEL_STATUS;
				try 
				{
					Thread.sleep(200);
				} catch (InterruptedException e) 
				{
					// An interrupted sleep is logged and polling continues.
					Activator.reporter.logError("Error while waiting for examples to load", e);
				}
			}
			runnableMonitor.subTask("ready to load");

			monitor.done();
			
			// OK makes the done callback request a viewer refresh and run any deferred reload.
			return Status.OK_STATUS;
		}
	}

}
