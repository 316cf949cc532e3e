/*
 * Supplies a JFace tree viewer with the toolchain descriptors of whichever IToolchainManager is
 * the viewer's input, leaving out any descriptor whose alwaysEnabled property is true.
 * inputChanged moves a single manager listener from the old input to the new one and rebuilds the
 * cached descriptor list. Each registry event then rebuilds that list again and refreshes the
 * viewer on the UI thread. In category mode getElements groups the cached list by its category
 * property into a map that is built lazily, and getChildren and getParent answer from that same
 * map.
 */
package com.pelnelio.ide.internal.api.toolchain.ui;

import com.pelnelio.ide.internal.api.core.manager.IEvent;
import com.pelnelio.ide.internal.api.toolchain.core.BaseToolchainManagerListener;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainManager;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainManagerListener;
import com.pelnelio.ide.internal.api.ui.CategoryDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree content provider for the {@link IToolchainDescriptor}s of an
 * {@link IToolchainManager}, optionally grouped by category.
 */
public class ToolchainDescriptorTreeContentProvider implements ITreeContentProvider {
	/**
	 * Fixed in the constructor; when false every method answers from the flat descriptor list and
	 * ctree is never built.
	 */
	private boolean showCategories;

	private Viewer viewer;
	private Object input;
	/**
	 * Maps a category name to its group; built lazily by getElements and reset to null whenever
	 * the input or the descriptor list changes. The group under the empty string holds descriptors
	 * whose category is empty.
	 */
	private Map<String, CategoryDescriptor<IToolchainDescriptor>> ctree;

	/**
	 * Descriptors the viewer shows, replaced only by updateToolchains; it stays null until a
	 * manager becomes the input.
	 */
	private ArrayList<IToolchainDescriptor> toolchains;

	/**
	 * Created once per provider so that the same instance can later be removed from the old
	 * manager when the input changes.
	 */
	private IToolchainManagerListener listener;

	/** Default constructor, not showing categories. */
	public ToolchainDescriptorTreeContentProvider() {
		this(false);
	}

	/**
	 * Constructor
	 * @param showCats true if to create the categories at the top level, false
	 * if to return only "normal/leaf" extensions.
	 */
	public ToolchainDescriptorTreeContentProvider(boolean showCats) {
		listener = new BaseToolchainManagerListener() {
			@Override
			public void registryEventFired (IEvent<IToolchainDescriptor> event) {
				doRefresh();
			}
		};
		showCategories = showCats;
	}

	@Override
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		this.viewer = v;
		// Cleared before the list is rebuilt so that the next getElements call groups the new
		// manager's descriptors.
		ctree = null;
		if ( oldInput instanceof IToolchainManager) {
			IToolchainManager manager = (IToolchainManager)oldInput;
			// Detaching from the old manager stops its registry events from refreshing a viewer
			// that now shows another input.
			manager.removeListener(listener);
		}
		if ( newInput instanceof IToolchainManager) {
			IToolchainManager manager = (IToolchainManager)newInput;
			manager.addListener(listener);
			updateToolchains(manager);
		}
		// Kept so that getChildren and getParent can recognise the root element by identity.
		input = newInput;
	}

	@Override
	public void dispose() {
	}

	/**
	 * Posts the work to the viewer's display with asyncExec instead of doing it in the listener's
	 * thread. It does nothing until inputChanged has supplied a viewer.
	 */
	protected void doRefresh() {
		// The grouping is cleared on the UI thread together with replacing the list, so getElements
		// never regroups the previous list.
		if ( viewer != null ) {
			viewer.getControl().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					// The control may have been disposed between posting and running; in that case
					// nothing is touched.
					if (!viewer.getControl().isDisposed()) {
						ctree = null;
						// Reads the manager again from the viewer's current input rather than from
						// a stored reference.
						updateToolchains((IToolchainManager) viewer.getInput());
						viewer.refresh();
					}
				}
			});
		}
	}
	
	private void updateToolchains(IToolchainManager manager)
	{
		toolchains = new ArrayList<IToolchainDescriptor>();
		for ( IToolchainDescriptor toolchain : manager.getAllDescriptors() )
		{
			// Skip the toolchains with the property of alwaysEnabled.
			if (!(Boolean)toolchain.getProperty("alwaysEnabled")) //$NON-NLS-1$
				toolchains.add(toolchain);
		}

	}

	@Override
	public Object[] getElements(Object inputElement) {
		if ( showCategories ) {
			// The grouping is computed once per list and reused until ctree is reset.
			if ( ctree == null ) {
				ctree = new HashMap<String, CategoryDescriptor<IToolchainDescriptor>>();
				for ( IToolchainDescriptor toolchain : toolchains ) {
					String category = (String) toolchain.getProperty("category"); //$NON-NLS-1$
					CategoryDescriptor<IToolchainDescriptor> cat = ctree.get(category);
					if ( cat == null ) {
						cat = new CategoryDescriptor<IToolchainDescriptor>(category);
						ctree.put(category, cat);
					}
					cat.getChildren().add(toolchain);
				}
			}
			List<Object> rootElements = new ArrayList<Object>(ctree.values());
			// Descriptors in the empty-string category get no group node: the group is dropped
			// from the roots and its children are appended after the other groups. With A and B in
			// category gcc and C in the empty category, the roots are [gcc group, C]. The groups
			// come in HashMap order.
			CategoryDescriptor<IToolchainDescriptor> empty = ctree.get(""); //$NON-NLS-1$
			if ( empty != null ) {
				rootElements.remove(empty);
				rootElements.addAll(empty.getChildren());
			}
			return rootElements.toArray();
		}
		else {
			return toolchains.toArray();
		}
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// Groups exist only in category mode. The input yields the flat list, and every other
		// element has no children, so descriptors are leaves.
		if ( showCategories && parentElement instanceof CategoryDescriptor ) {
			@SuppressWarnings("unchecked")
			List<IToolchainDescriptor> toolchains = ((CategoryDescriptor<IToolchainDescriptor>)parentElement).getChildren();
			return toolchains.toArray();
		}
		else if ( parentElement == input ) {
			return toolchains.toArray();
		}
		return new Object[] {};
	}

	@Override
	public Object getParent(Object element) {
		if ( showCategories ) {
			for ( CategoryDescriptor<IToolchainDescriptor> c : ctree.values() ) {
				if ( c.getChildren().contains(element)) {
					// A descriptor from the empty-string group sits at the root, so its parent is
					// the input and not the hidden group. C from the getElements example returns
					// input.
					return c == ctree.get("") ? input : c; //$NON-NLS-1$
				}
			}
		}
		// The input is the root. Every other element, including a group or a descriptor in flat
		// mode, reports the input as its parent.
		if ( element == input ) {
			return null;
		}
		return input;
	}

	@Override
	public boolean hasChildren(Object element) {
		if ( getChildren(element).length > 0 ) {
			return true;
		}
		return false;
	}

}
