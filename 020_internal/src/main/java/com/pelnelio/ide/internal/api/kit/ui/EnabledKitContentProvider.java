/*
 * Supplies a JFace structured viewer with the kits an IKitManager currently holds, and repaints
 * the viewer when the manager reports a kit event. When the input changes, inputChanged remembers
 * the viewer and moves the listener from the old manager to the new one. getElements asks the
 * manager for its kits. The listener ignores registry (descriptor) events and calls doRefresh on
 * every manager event, which queues the repaint on the viewer's display thread.
 */
package com.pelnelio.ide.internal.api.kit.ui;

import com.pelnelio.ide.internal.api.core.manager.IEvent;
import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.IKitManager;
import com.pelnelio.ide.internal.api.kit.core.IKitManagerListener;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public
class EnabledKitContentProvider implements
		IStructuredContentProvider {

	/**
	 * Only manager events cause a refresh, so a descriptor registered or removed without a kit
	 * event leaves this viewer as it was.
	 */
	private IKitManagerListener listener =
			new IKitManagerListener() {
				@Override
				public void registryEventFired(IEvent<IKitDescriptor> event) {
				}
				@Override
				public void managerEventFired(IEvent<IKit> event) {
					doRefresh();
				}
			};

	private Viewer viewer;

	public
	EnabledKitContentProvider() {
		super();
	}

	@Override
	public
	void dispose() {
	}

	@Override
	public
	void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The viewer is kept so that doRefresh has a target, and it stays null until the first
		// input change.
		this.viewer = viewer;
		if (oldInput instanceof IKitManager) {
			IKitManager manager = (IKitManager)oldInput;
			manager.removeListener(listener);
		}
		if (newInput instanceof IKitManager) {
			IKitManager manager = (IKitManager)newInput;
			manager.addListener(listener);
		}
	}

	@Override
	public
	Object[] getElements(Object inputElement) {
		if (inputElement instanceof IKitManager) {
			IKitManager manager = (IKitManager)inputElement;
			return manager.getAll();
		}
		// Any input other than an IKitManager yields null instead of an array.
		return null;
	}

	protected
	void doRefresh() {
		// Before any input is set there is no viewer, so the event is dropped; asyncExec later
		// runs the refresh on the UI thread, whichever thread fired the event.
		if (this.viewer != null) {
			this.viewer.getControl().getDisplay()
					.asyncExec(new Runnable() {
						@Override
						public void run() {
		      	        	//we must do this because it may happen that the tree is disposed in the meantime!!!
		      	        	if (!EnabledKitContentProvider.this.viewer.getControl()
		      	        			.isDisposed())
								EnabledKitContentProvider.this.viewer.refresh();
						}
					});
		}
	}

}
