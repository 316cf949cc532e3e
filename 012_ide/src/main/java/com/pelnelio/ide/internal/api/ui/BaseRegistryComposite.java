package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IParentable;
import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.manager.IEvent;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.api.core.manager.IRegistryListener;
import com.pelnelio.ide.internal.api.core.manager.RegistryEvent;
import com.pelnelio.ide.internal.api.ui.internationalization.Messages;
import com.pelnelio.ide.internal.ui.Activator;

import java.net.MalformedURLException;
import java.net.URI;
import java.text.MessageFormat;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Tree;

/**
 * Abstract implementation of a UI composite intended to show a registry of descriptors.
 * <p>
 * A BaseRegistryComposite shows a tree of descriptors (eg. a Toolchain Registry). Below
 * the tree, an optional area shows details about a selected item.
 * <p>
 * Note that this has no direct association with the api.core.manager components, but they do
 * work together.
 * 
 * @param <Descriptor> the descriptor class. 
 * 
 */
public abstract class BaseRegistryComposite<Descriptor extends IDescriptor>
	extends Composite
{
	protected TreeViewer treeViewer;

	// The currently selected Descriptor, fetched from the TreeViewer selection.
	protected Descriptor selectedDescriptor;

	protected Composite filterControls;
	protected Label descriptionLabel;
	protected DescriptionComposite description;
	protected Link moreDetailsLink;
	private URI moreDetailsURI;

	// The content provider is specified is a subclass, and is usually an ITreeContentProvider
	protected ITreeContentProvider contentProvider;
	protected ITypedFilter<Descriptor> filter;
	protected ViewerFilter curFilter; // the viewer filter currently installed on the tree, wrapping 'filter'.

	// The label provider is specified in a subclass.
	protected ILabelProvider labelProvider;

	protected IRegistry<Descriptor> registry;
	private IRegistryListener<Descriptor> registryListener;
	
	private boolean showCompatibility;
	/**
	 * Non-null while a tree refresh is queued on the UI thread; used to merge bursts of refresh
	 * requests into one.
	 */
	private Runnable refreshRunnable;

	/**
	 * A listener to be implemented as a call back for when a box in front of a descriptor
	 * is checked/unchecked. This contains the API to handle based on changes.
	 */
	public interface ICheckStateChangedListener
	{
		/**
		 * Triggered on an action related to checking or unchecking a descriptor.
		 * 
		 * @param checkedDescriptors the descriptors that were affected.
		 */
		public void checkStateChanged(IDescriptor[] checkedDescriptors);
	}

	public BaseRegistryComposite(Composite parent, int style)
	{
		super(parent, style);
	}
	
	protected void setShowCompatibility(boolean show) {
		this.showCompatibility = show;
	}
	
	protected void connectRegistry(IRegistry<Descriptor> registry) {
		
		this.registry = registry;
		
		registryListener = new IRegistryListener<Descriptor>()
		{
			
			@Override
			public void eventFired(RegistryEvent<Descriptor> event)
			{
				// Every registry event, whatever its kind, leads to a full tree refresh.
				doHandleRegistryEvent(event);
			}
		};
		
		this.registry.addRegistryListener(registryListener);
		
		addDisposeListener(new DisposeListener()
		{
			
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				// The listener is detached on dispose, so registry events no longer reach a
				// disposed composite.
				BaseRegistryComposite.this.registry.removeRegistryListener(registryListener);
			}
		});
	}
	
	protected void doHandleRegistryEvent(IEvent<Descriptor> event) {
		refresh();
	}
	
	/**
	 * Implemented to support repopulation/reshowing of the contents in a registry when the contents change.
	 * this is connected to a 'registry' attribute, and is designed to leverage the IRegistryListener.
	 */
	public synchronized void refresh() {
		
		// A refresh is already queued, and that one re-reads the tree when it runs, so this
		// request adds nothing. Synchronized because registry events may arrive on any thread.
		if (refreshRunnable != null)
			return;
		
		refreshRunnable = new Runnable() {

			@Override
			public void run()
			{
				// Runs on the UI thread.
				synchronized (BaseRegistryComposite.this) {
					// Cleared before refreshing, so an event arriving during the refresh queues
					// another pass instead of being dropped.
					refreshRunnable = null;
				}
				// Common for this to have been disposed.
				if (treeViewer != null && !treeViewer.getControl().isDisposed()) {
					treeViewer.refresh(true);
				}
			}
			
		};
		
		Display.getDefault().asyncExec(refreshRunnable);
	}

	protected void createControl(Composite parent,  boolean showDescription)
	{
		GridLayoutFactory.fillDefaults().numColumns(1).margins(0, 0).applyTo(this);

		if (showDescription) {

			// Assume that IDE has top-down layout.
			SashForm sash = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
			
			// The sash background shows in the gap between the two sections and forms the visible
			// divider.
			sash.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));

			// Preferred size of 400 by 350 pixels. The sash also grabs any extra space in both
			// directions.
			GridDataFactory.fillDefaults().grab(true, true).hint(400, 350).applyTo(sash);

			Composite tableSection = createTableSection(sash);
			Composite descriptionSection = createDescriptionSection(sash);

			GridDataFactory.fillDefaults().grab(true, true).applyTo(tableSection);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(descriptionSection);

			sash.setWeights(new int[] { 50, 50 });
		} else {
			Composite tableSection = createTableSection(this);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(tableSection);
		}

		// Runs after all sections exist, because it needs treeViewer and, when present,
		// moreDetailsLink.
		setupEvents();
	}

	public void setFilter(ITypedFilter<Descriptor> filter)
	{
		this.filter = filter;
		if (treeViewer != null) {
			// Before the tree exists, the filter is only stored; createTreeComposite installs it
			// later.
			setupTreeFilter();
		}
	}
	
	public ITypedFilter<Descriptor> getFilter()
	{
		return filter;
	}

	/**
	 * Create the section of the page containing the tree viewer, plus
	 * associated controls populated by a subclass.
	 * 
	 * @param parent
	 * @return the container composite housing the tree and its controls.
	 */
	protected Composite createTableSection(Composite parent)
	{
		Composite section = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 3).applyTo(section);

		Composite treeComp = createTreeComposite(section);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(treeComp);

		return section;
	}

	protected Composite createTreeComposite(Composite section)
	{
		Composite treeComp = new Composite(section, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(treeComp);

		treeViewer = new TreeViewer(treeComp, SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

		Tree tree = treeViewer.getTree();
		GridDataFactory.fillDefaults().grab(true, true).applyTo(tree);
		tree.setLinesVisible(true);
		tree.setHeaderVisible(false);

		setupLabelAndContentProvider(treeViewer);

		// setupLabelAndContentProvider must assign both fields. A subclass that forgets is caught
		// here rather than at the first refresh.
		if (contentProvider == null || labelProvider == null) {
			throw new IllegalStateException("must set contentProvider and labelProvider"); //$NON-NLS-1$
		}

		// The default ViewerSorter orders siblings by their label text.
		treeViewer.setSorter(new ViewerSorter());

		setupTreeFilter();
		
		return treeComp;
	}
	
	protected abstract void setupLabelAndContentProvider(TreeViewer viewer);

	protected void setupTreeFilter()
	{
		// The previous wrapper is removed so repeated setFilter calls do not stack filters. A null
		// filter still installs a wrapper, which then applies only the hidden checks.
		if (curFilter != null)
			treeViewer.removeFilter(curFilter);
		
		curFilter = wrapFilter(filter);
		
		treeViewer.addFilter(curFilter);
	}
	
	/**
	 * Create the wrapping Eclipse-specific filter
	 * @param filter
	 * @return the viewer filter delegating to {@link #doTreeElementFilter(ITypedFilter, Object, Object)}
	 */
	protected ViewerFilter wrapFilter(final ITypedFilter<Descriptor> filter)
	{
		return new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element)
			{
				return doTreeElementFilter(filter, parentElement, element);
			}
		};
		
	}

	/**
	 * Used to filter selection in the registry tree view.
	 * 
	 * @param parentElement
	 * @param element Descriptor
	 * @return true if passes filter, false otherwise.
	 */
	protected boolean doTreeElementFilter(ITypedFilter<Descriptor> filter, Object parentElement, Object element)
	{
		// let non-descriptor elements always show through.
		if (!(element instanceof IDescriptor)) {
			// Elements that are not descriptors are never filtered out.
			return true;
		}

		@SuppressWarnings("unchecked")
		Descriptor desc = (Descriptor) element;

		if (desc.isHidden()) {
			return false;
		}
		
		// check parent hidden, too
		// this hides descriptors when they have some associated parent that is hidden
		if (desc instanceof IParentable) {
			@SuppressWarnings("unchecked")
			IParentable<Descriptor> parentable = (IParentable<Descriptor>)desc;
			// Only the direct parent is checked; a hidden grandparent does not hide the element.
			if (parentable.getParent() != null && parentable.getParent().isHidden()) {
				return false;
			}				
		}
		
		if (filter != null) {
			try {
				return filter.accept(desc);
			} catch (ClassCastException e) {
				// A typed filter that cannot handle this descriptor's class throws
				// ClassCastException. The element is then shown, as if accepted.
				return true;
			}
		}
		
		return true;
	}

	protected void createFillSpacer(Composite parent)
	{
		Label label = new Label(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(label);
	}

	protected void createSpacer(Composite parent)
	{
		Label label = new Label(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
	}

	protected Button createButton(Composite parent, String string)
	{
		Button button = new Button(parent, SWT.PUSH);
		button.setText(string);

		// A 30 pixel padding plus the approximate width of the label. For example, a 6-character
		// label gets 30 plus the width of 6 average characters.
		int width = 30 + FontUtils.getApproxWidth(button, string.length());

		GridDataFactory.fillDefaults().hint(width, SWT.DEFAULT).grab(true, false).applyTo(button);

		return button;
	}

	protected Composite createDescriptionSection(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 3).applyTo(composite);

		descriptionLabel = new Label(composite, SWT.NONE);
		descriptionLabel.setText(Messages.getString("BaseRegistryComposite.labelCompositeDescription")); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(descriptionLabel);

		// optional item. Enabled when the selection provides a more-info URI.
		moreDetailsLink = new Link(composite, SWT.NONE);
		// The anchor makes the text clickable. The href value is never used, because the handler
		// opens moreDetailsURI.
		moreDetailsLink.setText("<a href=\"link\">"+Messages.getString("BaseRegistryComposite.linkMoreDetails")+"</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(moreDetailsLink);
		
		description = new DescriptionComposite(composite, SWT.BORDER);

		GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(description);
		description.setNothingSelectedMessage(Messages.getString("BaseRegistryComposite.textSelectEntryForDescription")); //$NON-NLS-1$
		
		return composite;
	}

	protected void setupEvents()
	{
		// set up selection listener to handle Tree selection, to populate 'current descriptor'.
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				// Only the first selected element is used; an empty selection clears the current
				// descriptor.
				Object sel = ((IStructuredSelection) event.getSelection()).getFirstElement();

				if (sel != null && sel instanceof IDescriptor) {
					doSetSelectedDescriptor((Descriptor) sel);
				} else {
					doSetSelectedDescriptor(null);
				}
			}
		});

		ManagerCompositeUtils.addRefreshSupport(registry, treeViewer.getTree(), new ManagerCompositeUtils.RefreshSingleDescriptor<Descriptor>() {
			@Override
			public Descriptor getCurrentDescriptor()
			{
				return selectedDescriptor;
			}			
		});
		
		if (moreDetailsLink != null) {
			moreDetailsLink.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					// The link is enabled only for a non-null URI, but a click may still arrive
					// here with null.
					if (moreDetailsURI == null)
						return;
					
					try {
						PlatformUtils.showWebPageInExternalBrowser(moreDetailsURI.toURL());
					} catch (MalformedURLException e1) {
						// A URI that cannot become a URL is only logged, and no dialog is shown.
						Activator.reporter.logError("invalid 'more info' URI: "+moreDetailsURI, e1);
					}
				}
			});
		}
	}

	/**
	 * Re-fetch the contents of the registry and refresh the tree.
	 * @param reset If true, reset the registry before refreshing it.
	 */
	protected void doRefreshRegistry(boolean reset)
	{
		if (reset) {
			// The reset happens before the re-fetch; the tree is then repainted asynchronously via
			// refresh().
			registry.resetRegistry();
		}
		
		registry.refresh();
		
		refresh();		
	}

	/**
	 * Finalize viewer contents and other things not done in pre-steps. But this is after viewer creation, 
	 * plus any optional creation steps done in subclass createContents.
	 */
	public void go()
	{
		// Must be called after createControl, since it needs treeViewer. Expanding to level 1
		// shows the top-level entries.
		treeViewer.setInput(getTreeInput());
		treeViewer.expandToLevel(1);
	}
	
	protected abstract Object getTreeInput();

	/**
	 * Set the selected element for display in the UI. This selection is done programmatically
	 * and will fire events like any other selection. If fires selection change of UI element.
	 * This triggers through call to {@link #doSetSelectedDescriptor(IDescriptor)}.
	 * 
	 * This is accessed publicly in a preference page.
	 */
	public void setSelectedDescriptor(
			Descriptor selectedDescriptor)
	{
		doSetSelectedDescriptor(selectedDescriptor);
		
		// reveal=true scrolls the item into view. The resulting selection event calls
		// doSetSelectedDescriptor again with the same value.
		treeViewer.setSelection(selectedDescriptor != null ? new StructuredSelection(this.selectedDescriptor) : null, true);
	}

	/**
	 * Remember the selected descriptor and update the description area for it.
	 *
	 * @param selected
	 */
	protected void doSetSelectedDescriptor(Descriptor selected)
	{
		this.selectedDescriptor = selected;
		
		// Without a description section there is nothing more to update. This return also covers
		// moreDetailsLink, which is created only along with the description.
		if (this.description == null)
			return;

		// Category entries and an empty selection both show the generic label and no describable.
		if (selectedDescriptor == null || selectedDescriptor instanceof CategoryDescriptor) {
			descriptionLabel.setText(Messages.getString("BaseRegistryComposite.labelSelectedDescriptor")); //$NON-NLS-1$
			description.setSuffixText(null);
			description.setDescribable(null);
		} else {
			descriptionLabel.setText(MessageFormat.format(
					Messages.getString("BaseRegistryComposite.labelDescriptionFor"), selectedDescriptor.getLabel())); //$NON-NLS-1$
			description.setDescribable(selectedDescriptor);
			
			// When compatibility display is off, the suffix text is not touched in this branch.
			if (showCompatibility) {
				description.setSuffixText(getCompatibilityText());
			}
		}
		
		if (this.selectedDescriptor != null) {
			// The "moreInfoUri" property must be a URI or absent; any other type throws
			// ClassCastException here.
			moreDetailsURI = (URI) selected.getProperty("moreInfoUri");
		} else {
			moreDetailsURI = null;
		}
		
		moreDetailsLink.setEnabled(moreDetailsURI != null);
	}
	
	protected String getCompatibilityText() {
		// By default there is no compatibility text; subclasses override this to supply one.
		return null;
	}
}
