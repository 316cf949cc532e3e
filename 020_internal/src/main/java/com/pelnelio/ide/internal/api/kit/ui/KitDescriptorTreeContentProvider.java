/*
 * Builds a two-level tree for a JFace tree viewer. Category nodes sit at the root, and each holds
 * the kit descriptors whose "category" property names it. updateTree rebuilds three maps from the
 * manager's descriptors: children per element, parent per kit, and category name to
 * CategoryDescriptor. getElements, getChildren, getParent and hasChildren only read these maps. A
 * rebuild happens on each new manager input and, through doRefresh on the UI thread, whenever the
 * registry reports a descriptor added or removed. The excludeNone flag and the optional filter
 * drop descriptors before grouping, and a filter set later takes effect at the next rebuild.
 */
package com.pelnelio.ide.internal.api.kit.ui;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.IEvent;
import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.IKitManager;
import com.pelnelio.ide.internal.api.kit.core.IKitManagerListener;
import com.pelnelio.ide.internal.api.ui.CategoryDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public
class KitDescriptorTreeContentProvider implements ITreeContentProvider {

	/**
	 * Shared result for leaves and for non-manager input, so the viewer never receives null.
	 */
	private final static Object[] EMPTY_ARRAY = new Object[0];

	private Map<String, CategoryDescriptor<IKitDescriptor>> categoryToDescriptor =
			new HashMap<>();

	/**
	 * The null key holds the list of root categories, and each CategoryDescriptor key holds that
	 * category's own child list.
	 */
	private Map<Object, List<Object>> elementToChildren =
			new HashMap<>();

	private Map<Object, Object> elementToParent =
			new HashMap<>();

	private IKitManagerListener listener;

	private ITypedFilter<IKitDescriptor> filter;

	private Viewer viewer;

	/**
	 * When true, the descriptor with id "com.pelnelio.ide.kit.none" never enters the tree.
	 */
	private boolean excludeNone;

	public
	KitDescriptorTreeContentProvider(boolean excludeNone) {
		this.excludeNone = excludeNone;
		this.listener = new IKitManagerListener() {
			@Override
			public void managerEventFired(IEvent<IKit> event) {
			}
			@Override
			public void registryEventFired(IEvent<IKitDescriptor> event) {
				// Only structural registry changes rebuild the tree, and changed events leave it
				// as it is.
				if (event.isAdded() || event.isRemoved())
					doRefresh();
			}
		};
	}

	public
	void setFilter(ITypedFilter<IKitDescriptor> filter) {
		this.filter = filter;
	}

	@Override
	public
	void dispose() {
	}

	@Override
	public
	void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = viewer;
		if (oldInput instanceof IKitManager) {
			IKitManager manager = (IKitManager)oldInput;
			manager.removeListener(this.listener);
		}

		if (newInput instanceof IKitManager) {
			IKitManager manager = (IKitManager)newInput;
			manager.addListener(this.listener);
			// The tree is rebuilt here because JFace refreshes right after inputChanged, and
			// getElements must already find the roots.
			updateTree(manager);
		}
	}

	protected
	void doRefresh() {
		if (this.viewer != null) {
			this.viewer.getControl().getDisplay()
					.asyncExec(new Runnable() {
						@Override
						public void run() {
		      	        	//we must do this because it may happen that the tree is disposed in the meantime!!!
		      	        	if (!KitDescriptorTreeContentProvider.this.viewer.getControl()
		      	        			.isDisposed()) {
								// The input is read back from the viewer at run time, so the
								// rebuild uses whatever manager the viewer holds when the task
								// runs.
								IKitManager manager =
										(IKitManager)KitDescriptorTreeContentProvider.
												this.viewer.getInput();
								// The maps are rebuilt before refresh, so the viewer queries the
								// new structure rather than stale entries.
								updateTree(manager);
								KitDescriptorTreeContentProvider.this.viewer.refresh();
		      	        	}
						}
					});
		}
	}

	private
	void updateTree(IKitManager manager) {
		// All three maps are cleared, so descriptors that were removed or no longer pass the
		// filter do not survive into the new tree.
		this.elementToParent.clear();
		this.elementToChildren.clear();
		this.categoryToDescriptor.clear();
		List<Object> categories = new ArrayList<>();
		this.elementToChildren.put(null, categories);

		for (IKitDescriptor kit : manager.getAllDescriptors()) {
			if (this.excludeNone && kit.getId().equals("com.pelnelio.ide.kit.none")) { //$NON-NLS-1$
				continue;
			}

			if (this.filter == null
					|| filter.accept(kit)) {
				// A missing or empty category falls back to "Other". For example, a kit with no
				// "category" property and a kit with "" end up under the same single "Other" node.
				String category = (String)kit.getProperty("category"); //$NON-NLS-1$
				if (TextUtils.isEmpty(category)) {
					category = "Other"; //$NON-NLS-1$
				}
				List<Object> kids = this.elementToChildren.get(category);
				if (kids == null) {
					kids = new ArrayList<>();
					this.elementToChildren.put(category, kids);
				}

				// Each name gets one CategoryDescriptor, made the first time the name is seen, so
				// the roots keep the order in which the manager lists the first kit of each
				// category.
				CategoryDescriptor<IKitDescriptor> cat = this.categoryToDescriptor.get(category);
				if (cat == null) {
					cat = new CategoryDescriptor<>(category);
					this.categoryToDescriptor.put(category, cat);
					categories.add(cat);
				}
				// The map entry is the category's own list object, so each kit added to
				// cat.getChildren() is visible through getChildren at once.
				this.elementToChildren.put(cat, cat.getChildren());

				cat.getChildren().add(kit);
				// Kits point to their category, and categories have no entry, so getParent returns
				// null for them and they act as roots.
				this.elementToParent.put(kit, cat);
			}
		}
	}

	@Override
	public
	Object[] getElements(Object inputElement) {
		if (inputElement instanceof IKitManager) {
			List<Object> list = this.elementToChildren.get(null);
			return (list != null) ? list.toArray() : EMPTY_ARRAY;
		}
		return EMPTY_ARRAY;
	}

	@Override
	public
	Object[] getChildren(Object parentElement) {
		// Kit descriptors have no entry here, so they come back with no children and show as
		// leaves.
		List<Object> list =  this.elementToChildren.get(parentElement);
		return (list != null) ? list.toArray() : EMPTY_ARRAY;
	}

	@Override
	public
	Object getParent(Object element) {
		return this.elementToParent.get(element);
	}

	@Override
	public
	boolean hasChildren(Object element) {
		// A category is only created together with its first kit, so this is true for every
		// category node and false for every kit.
		List<Object> list =  this.elementToChildren.get(element);
		if ((list != null) && !list.isEmpty())
			return true;
		return false;
	}

}
