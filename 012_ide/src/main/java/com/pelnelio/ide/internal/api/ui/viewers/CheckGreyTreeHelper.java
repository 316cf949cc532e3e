package com.pelnelio.ide.internal.api.ui.viewers;

import com.pelnelio.ide.internal.api.core.ListenerList;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Display;

/**
 * Implements checking of tree elements. This has a special feature: Checked
 * nodes highlight the path from (near) the root to the node, and the folders in
 * the path appear grey.
 * 
 * @param <Element> the element class to use for the tree viewer
 */
public class CheckGreyTreeHelper<Element> {
	
	/**
	 * Chooses how runUpdateCheckGreyState derives the checked and grey sets from checkedElements.
	 */
	public enum Strategy {
		/** Checking elements in root's direction, with 
		 * children getting auto-checked. */
		AUTO_CHECK_CHILDREN,
		/** Checked elements check their ancestors, which are
		 * shown grey unless checked themselves. */
		USE_GREY_PATH_FINDERS
	}
	
	protected class CheckStateProvider implements ICheckStateProvider {
		public CheckStateProvider() {}

		@Override
		public boolean isChecked(Object element) {
			return checkedObjects.contains(element);
		}
		@Override
		public boolean isGrayed(Object element) {
			return greyedObjects.contains(element);
		}
	}

	/**
	 * checkedObjects is everything the viewer shows checked, including ancestor paths, and is
	 * rebuilt on each update; checkedElements holds only klass instances that were selected;
	 * greyedObjects is the subset drawn grey.
	 */
	protected HashSet<Object> checkedObjects = new LinkedHashSet<>();
	protected HashSet<Object> greyedObjects = new HashSet<>();
	protected HashSet<Element> checkedElements = new LinkedHashSet<>();

	private CheckboxTreeViewer treeViewer;
	private Class<? super Element> klass;
	private ITreeContentProvider contentProvider;
	private Strategy strategy;
	private ListenerList<ICheckGreyTreeHelperListener<Element>> listeners =
			new ListenerList<>();

	private ICheckStateListener checkStateListener;
	
	/**
	 * Main constructor that sets up CheckGreyTreeHelper.
	 * 
	 * @param treeViewer the tree viewer
	 * @param klass the class of the elements that can be checked
	 * @param strategy the strategy to use
	 */
	public CheckGreyTreeHelper(CheckboxTreeViewer treeViewer, Class<? super Element> klass, 
			Strategy strategy) 
	{
		this.treeViewer = treeViewer;
		this.klass = klass;
		this.strategy = strategy;
		// The viewer must already have an ITreeContentProvider; with none set, construction fails
		// with IllegalArgumentException.
		contentProvider = (ITreeContentProvider) this.treeViewer.getContentProvider();
		if (contentProvider == null) {
			throw new IllegalArgumentException(
				"set this after initializing content provider");
		}

		// The viewer reads check and grey state from the sets above, so changing them changes what
		// is drawn on the next refresh.
		this.treeViewer.setCheckStateProvider(new CheckStateProvider());
		checkStateListener = new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object el = event.getElement();
				if (event.getChecked()) {
					// No grey nodes in here
					if (klass.isInstance(el)) {
						// A repeated check event for an element already held fires no listener.
						if (!checkedElements.contains(el)) {
							final Collection<Element> checked = new HashSet<>();
							checkedElements.add((Element) el);
							checked.add((Element) el);
							
							if (strategy == Strategy.AUTO_CHECK_CHILDREN) {
								checkChildren(el, checked);
							}
							// see updateCheckGreyState() near the end
							// for unchecking that happens at that time
							
							if (!checked.isEmpty()) {
								listeners.fire(new ListenerList.IFire<ICheckGreyTreeHelperListener<Element>>() {
									@Override
									public void fire(
											ICheckGreyTreeHelperListener<Element> listener) {
										
										listener.changedState(checked, true);
									}
								});
							}
						}
					}
				} else {
					// unchecking
					if (klass.isInstance(el)) {
						// Removing it from both sets keeps the next update from checking it again.
						checkedElements.remove(el);
						checkedObjects.remove(el);
						Collection<Element> unchecked = new HashSet<>();
						unchecked.add((Element) el);

						// Collects checked elements below el and clears el's ancestor path from
						// checkedObjects.
						uncheckChildren(el, unchecked);
						
						if (!unchecked.isEmpty()) {
							checkedElements.removeAll(unchecked);
							listeners.fire(new ListenerList.IFire<ICheckGreyTreeHelperListener<Element>>() {
								@Override
								public void fire(
										ICheckGreyTreeHelperListener<Element> listener) {
									listener.changedState(unchecked, false);
								}
							});
						}
					}
				}
				// Runs for every event, including ones for non-klass elements; the viewer only
				// reflects the change after the queued update runs.
				updateCheckGreyState();
			}
		};
		this.treeViewer.addCheckStateListener(checkStateListener);
	}

	public Collection<Element> getCheckedElements() {
		return checkedElements;
	}

	// Runs the update asynchronously on the display thread
	public void updateCheckGreyState() {
		// Queued on the display thread, so each call adds one more full rebuild that runs later.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				runUpdateCheckGreyState();
			}
		});
	}
	
	private void runUpdateCheckGreyState() {
		// The control can be disposed between queuing and running.
		if (treeViewer.getControl().isDisposed()) {
			return;
		}
		
		// There are 2 strategies for dealing with grey nodes
		//
		// 1) Checked nodes check all children (of all types),
		// while grey nodes come up in path to root when they have 
		// a mixture of checked and unchecked children
		//
		// 2) Checked nodes check and grey their unchecked ancestors
		// along the path to the root.

		/* Essentially, check ancestors of checked elements. Use grey where
		 * ancestors are from inherited selection of more than just checked elements.
		 */

		checkedObjects.clear();
		greyedObjects.clear();
		Set<Object> toUncheck = new HashSet<>();
		
		// Snapshot of the viewer state before the sets are rebuilt.
		Set<Object> treeChecked = new HashSet<>(Arrays.asList(
				treeViewer.getCheckedElements()));

		for (Object obj : checkedElements) {
			if (!treeChecked.contains(obj)) {
				continue;
			}

			Object item = obj;
			while (item != null) {
				toUncheck.add(item);
				item = contentProvider.getParent(item);
			}
		}
		
		if (strategy == Strategy.AUTO_CHECK_CHILDREN) {
			
			
			// Get expanded set, all checkable with highlight path
			for (Object obj : checkedElements) {
				Object item = obj;
				while (item != null) {
					checkedObjects.add(item);
					toUncheck.remove(item);
					item = contentProvider.getParent(item);
				}
			}
			
			// Everything is grey, with some white/unchecked ones
			// and grey ones that are actually checked (balance
			// will happen below)
			
			greyedObjects.addAll(checkedObjects);
			// Selected elements start fully checked; only their ancestors start grey.
			greyedObjects.removeAll(checkedElements);
			
			// Checked => use as is
			// Grey => intermediate
			// White => toUncheck item
			
			for (Object checked : checkedElements) {
				// Walk each path upward. A parent is plain checked only if every child is checked
				// and not grey, grey if some are, and otherwise goes to toUncheck. With 3
				// children, 2 checked gives grey and 3 checked gives checked.
				Object par = contentProvider.getParent(checked);
				while (par != null) {
					boolean anyCheckedKids = false;
					boolean allCheckedKids = true;
					
					Object[] kids = contentProvider.getChildren(par);
					// If getChildren returns null, the parent counts as having all children
					// checked.
					if (kids != null) {
						for(Object kid : kids) {
							if (!checkedObjects.contains(kid) || toUncheck.contains(kid)) {
								allCheckedKids = false;
							} else {
								anyCheckedKids = true;
								if (greyedObjects.contains(kid)) {
									allCheckedKids = false;
								}
							}
						}
					}
					
					if (allCheckedKids) {
						greyedObjects.remove(par);
					} else {
						if (anyCheckedKids) {
							greyedObjects.add(par);
						} else {
							toUncheck.add(par);
						}
					}
					
					par = contentProvider.getParent(par);
				}
			}
			
		} else if (strategy == Strategy.USE_GREY_PATH_FINDERS) {
			
			// Get expanded set, all checkable with highlight path
			checkedObjects.addAll(checkedElements);
			toUncheck.removeAll(checkedObjects);

			for (Object obj : checkedElements) {
				Object item = obj;
				item = contentProvider.getParent(item);
				
				// Go up as far as we can
				while (item != null) {
					// Ancestors that are selected themselves stay non-grey; any other ancestor is
					// added checked and grey.
					if (!checkedObjects.contains(item)) {
						// Eager always-check 
						checkedObjects.add(item);
						greyedObjects.add(item);
					}
					
					item = contentProvider.getParent(item);
				}
			}
		}
		toUncheck.removeAll(checkedObjects);
		
		// Grey state is set before check state.
		treeViewer.setGrayedElements(greyedObjects.toArray());

		// Fire events for changed items
		final Collection<Element> changed = new HashSet<>();
		
		// The viewer's checked set right before the new one is applied, used to find what changed.
		Set<Object> prevChecked = new HashSet<>(Arrays.asList(
				treeViewer.getCheckedElements()));
		treeViewer.setCheckedElements(checkedObjects.toArray());
		
		// Only selected elements newly checked in the viewer are reported; ancestors are not.
		for(Element obj : checkedElements) {
			if (!prevChecked.contains(obj)) {
				changed.add(obj);
			}
		}
		if (!changed.isEmpty()) {
			// listeners need to always receive checked items, not container hierarchy
			listeners.fire(new ListenerList.IFire<ICheckGreyTreeHelperListener<Element>>() {
				@Override
				public void fire(ICheckGreyTreeHelperListener<Element> listener) {
					listener.changedState(changed, true);
				}
			});
		}
		
		changed.clear();
		for(Object obj : prevChecked) {
			// listeners need to always receive checked items, not container hierarchy
			if (obj != null && !checkedElements.contains(obj) && klass.isAssignableFrom(obj.getClass())) {
				changed.add((Element) obj);
			}
		}
		if (!changed.isEmpty()) {
			listeners.fire(new ListenerList.IFire<ICheckGreyTreeHelperListener<Element>>() {
				@Override
				public void fire(ICheckGreyTreeHelperListener<Element> listener) {
					listener.changedState(changed, false);
				}
			});
		}
	}

	/**
	 * Adds klass descendants to checkedElements and to checked, the latter only if newly added;
	 * recursion stops at children that are not klass instances.
	 */
	protected void checkChildren(Object el, Collection<Element> checked) {
		// recursively check all children of the element class
		children: for (Object ch : contentProvider.getChildren(el)) {
			// Children the viewer's filters hide are not checked.
			for(ViewerFilter filter : treeViewer.getFilters()) {
				if (!filter.select(treeViewer, el, ch)) {
					continue children;
				}
			}
			if (klass.isInstance(ch)) {
				if (checkedElements.add((Element) ch)) {
					checked.add((Element) ch);
				}
				checkChildren(ch, checked);
			}
		}
	}

	/**
	 * Scans all checked elements. For each one under el, it is added to unchecked, and every
	 * ancestor from el upward is removed from checkedObjects, klass ancestors also joining
	 * unchecked.
	 */
	protected void uncheckChildren(Object el, Collection<Element> unchecked) {
		for (Element checked : checkedElements) {
			Object par = contentProvider.getParent(checked);
			boolean removed = false;
			while (par != null) {
				// note that the parent el itself should also be removed
				if (par.equals(el)) {
					unchecked.add(checked);
					removed = true;
				}
				if (removed) {
					if (checkedObjects.remove(par)) {
						if (klass.isInstance(par)) {
							unchecked.add((Element) par);
						}
					}
				}
				par = contentProvider.getParent(par);
			}
		}
	}

	public void selectAll() {
		final Collection<Element> checked = new HashSet<>();

		ViewerFilter[] filters = treeViewer.getFilters();
		
		Object input = treeViewer.getInput();
		for (Object el : contentProvider.getElements(input)) {
			selectOrUnselectAll(input, el, filters, checked, true);
		}
		// The update runs later and fires its own events, so listeners can see these elements
		// reported again.
		updateCheckGreyState();
		if (!checked.isEmpty()) {
			// select listeners get changed items
			listeners.fire(new ListenerList.IFire<ICheckGreyTreeHelperListener<Element>>() {
				@Override
				public void fire(ICheckGreyTreeHelperListener<Element> listener) {
					listener.changedState(checked, true);
				}
			});
		}
	}

	public void selectNone() {
		final Collection<Element> unchecked = new HashSet<>();
		
		ViewerFilter[] filters = treeViewer.getFilters();
		
		Object input = treeViewer.getInput();
		for (Object el : contentProvider.getElements(input)) {
			selectOrUnselectAll(input, el, filters, unchecked, false);
		}
		updateCheckGreyState();
		if (!unchecked.isEmpty()) {
			// select listeners get changed items
			listeners.fire(new ListenerList.IFire<ICheckGreyTreeHelperListener<Element>>() {
				@Override
				public void fire(ICheckGreyTreeHelperListener<Element> listener) {
					listener.changedState(unchecked, false);
				}
			});
		}
	}

	
	/**
	 * Fires no event here; the queued update reports the element once the viewer is checked.
	 */
	public void select(Element element) {
		checkedElements.add(element);
		
		updateCheckGreyState();
	}
	
	/**
	 * An element failing any filter is skipped together with its subtree. Selecting checks leaves
	 * plus all their ancestors; unselecting clears every visited node.
	 */
	private void selectOrUnselectAll(Object parent, Object el, ViewerFilter[] filters,
			Collection<Element> changed, boolean select) 
	{

		for (ViewerFilter filt : filters) {
			if (!filt.select(treeViewer, parent, el)) {
				return;
			}
		}

		// if it's really a leaf, good
		boolean leaf = !contentProvider.hasChildren(el);
		if (!leaf) {
			// if can't get children, is also a leaf
			Object[] children = contentProvider.getChildren(el);
			// hasChildren can say true while getChildren returns an empty array; such a node is
			// treated as a leaf.
			if (children.length == 0) {
				leaf = true;
			} else {
				for (Object ch : children) {
					selectOrUnselectAll(el, ch, filters, changed, select);
				}
			}
		}
		if (select) {
			if (leaf) {
				if (klass.isInstance(el)) {
					if (checkedElements.add((Element) el)) {
						changed.add((Element) el);
					}
				}
				// go up one level from el, and add all as needed
				Object temp = parent;
				while (temp != null) {
					checkedObjects.add(temp);
					if (klass.isInstance(temp)) {
						if (checkedElements.add((Element) temp)) {
							changed.add((Element) temp);
						}
					}
					temp = contentProvider.getParent(temp);
				}
			}
		} else {
			checkedElements.remove(el);
			checkedObjects.remove(el);
			if (klass.isInstance(el)) {
				changed.add((Element) el);
			}
		}
	}

	public boolean areAllSelected() {
		Object input = treeViewer.getInput();
		ViewerFilter[] filters = treeViewer.getFilters();
		
		// Compares counts, not identities: false as soon as visible nodes outnumber
		// checkedObjects; an empty tree gives true.
		int selected = checkedObjects.size();
		int count = 0;
		for (Object el : contentProvider.getElements(input)) {
			count += countChildren(input, el, filters);
			if (count > selected) {
				return false;
			}
		}
		return true;
	}

	private int countChildren(Object parent, Object el, ViewerFilter[] filters) 
	{
		int count = 0;

		// Children are counted even when their parent is not visible.
		boolean visible = true;
		for (ViewerFilter filt : filters) {
			if (!filt.select(treeViewer, parent, el)) {
				visible = false;
				break;
			}
		}

		if (visible) {
			count++;
		}

		boolean leaf = !contentProvider.hasChildren(el);
		if (leaf) {
			return count;
		} else {
			for (Object ch : contentProvider.getChildren(el)) {
				count += countChildren(el, ch, filters);
			}
		}

		return count;
	}

	public void addListener(ICheckGreyTreeHelperListener<Element> listener) {
		listeners.add(listener);
	}

	public void removeListener(ICheckGreyTreeHelperListener<Element> listener) {
		listeners.remove(listener);
	}

	public void dispose() {
		// Only the check listener is removed; the check state provider stays on the viewer.
		treeViewer.removeCheckStateListener(checkStateListener);
		this.listeners.clear();
	}
}
