/*
 * Feeds a JFace tree viewer with part groups and descriptors taken from an IPartManager used as
 * the viewer input. The tree shape is computed by a PartDescriptorTreeEngine and read back from
 * its child and parent maps, with the top level stored under the null key. Added or removed
 * registry entries and a change to the user-category setting go through doRefresh. doRefresh
 * coalesces requests into one pending UI-thread task that rebuilds the engine tree from the
 * current input and then refreshes the viewer.
 */
package com.pelnelio.ide.internal.api.part.ui;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.manager.IEvent;
import com.pelnelio.ide.internal.api.part.core.IPartOrGroupDescriptorBase;
import com.pelnelio.ide.internal.api.part.core.manager.BasePartManagerListener;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManager;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManagerListener;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the part descriptor tree (not for the actual parts)
 */
public class PartDescriptorTreeContentProvider implements ITreeContentProvider {
	private static final Object[] EMPTY_ARRAY = new Object[0];

	/**
	 * Holds the computed tree; every query method below reads its maps, so answers reflect the
	 * last updateTree call.
	 */
	private PartDescriptorTreeEngine engine = new PartDescriptorTreeEngine();

    private Viewer viewer;
    private Runnable refreshRunnable;
	private IPartManagerListener listener;

	public PartDescriptorTreeContentProvider() {
	    // Reacts only to added or removed descriptors; other registry events leave the tree as it
	    // is.
	    this.listener = new BasePartManagerListener() {

			@Override
	        public void registryEventFired(IEvent<IPartDescriptor> event) {
	            if (event.isAdded() || event.isRemoved()) {
	                doRefresh();
	            }
	        }
	    };
	}

	public void setFilter(ITypedFilter<IPartOrGroupDescriptorBase<IPartGroupDescriptor>> filter) {
	    // Takes effect at the next tree rebuild; no refresh is scheduled here.
	    engine.setFilter(filter);
	}

    public boolean isShowUserCategories() {
        return engine.isShowUserCategories();
    }

    public void setShowUserCategories(boolean showUserCategories) {
        engine.setShowUserCategories(showUserCategories);
        doRefresh();
    }

	@Override
	public void dispose() {
	    // Nothing to do
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	    this.viewer = viewer; // Could be the same, but handle it anyway.

		// The listener moves from the old manager to the new one, so only the current input's
		// events schedule refreshes.
		if (oldInput instanceof IPartManager) {
			IPartManager manager = (IPartManager) oldInput;
			manager.removeListener(listener);
		}
		if (newInput instanceof IPartManager) {
			IPartManager manager = (IPartManager) newInput;
			manager.addListener(listener);
			// Built at once so the refresh JFace runs after setInput already finds a populated
			// tree.
			engine.updateTree(manager.getRootGroupDescriptors(), manager.getAllGroupDescriptors());
	        doRefresh();
		}
	}

	/**
	 * Synchronized with the reset inside the task, so a request made while a task is still queued
	 * is dropped and the queued task covers it.
	 */
	protected synchronized void doRefresh() {
		if (this.viewer != null && this.refreshRunnable == null) {
			this.refreshRunnable = new Runnable() {
				@Override
				public void run() {
					if (!viewer.getControl().isDisposed()) {
						synchronized(PartDescriptorTreeContentProvider.this) {
							// Cleared before the rebuild so changes arriving during this pass
							// schedule another one instead of being lost.
							refreshRunnable = null;
						}

						// Rebuilds from the current groups when the input is still an IPartManager.
						Object input = viewer.getInput();
						if (input instanceof IPartManager) {
							IPartManager partMgr = (IPartManager) input;
					        engine.updateTree(partMgr.getRootGroupDescriptors(), partMgr.getAllGroupDescriptors());
						}
						viewer.refresh();
					}
				}
			};
			viewer.getControl().getDisplay().asyncExec(this.refreshRunnable);
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof IPartManager) {
	        // Top-level groups, parts and category nodes sit under the null key; pruning can
	        // remove that entry when nothing is left.
	        List<Object> list = engine.getElementToChildren().get(null);
	        return list != null ? list.toArray() : EMPTY_ARRAY;
		}
		return EMPTY_ARRAY;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
	    List<Object> list = engine.getElementToChildren().get(parentElement);
        return list != null ? list.toArray() : EMPTY_ARRAY;
	}

	@Override
	public Object getParent(Object element) {
		return engine.getElementToParent().get(element);
	}

	@Override
	public boolean hasChildren(Object element) {
        List<Object> list = engine.getElementToChildren().get(element);
		if (list == null || list.isEmpty())
		    return false;
	    return true;
	}
}
