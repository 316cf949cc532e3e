/*
 * Gives descriptors their label text and tells attached viewers to relabel when a kit or
 * descriptor changes. The constructor adds a listener to the global Kit.manager(), and dispose
 * removes it, so each instance must be disposed. The listener turns "changed" registry and manager
 * events into a LabelProviderChangedEvent for the affected descriptor and posts it on the default
 * display. Added and removed events are ignored here.
 */
package com.pelnelio.ide.internal.api.kit.ui;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.manager.IEvent;
import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.IKitManagerListener;
import com.pelnelio.ide.internal.api.kit.core.Kit;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.widgets.Display;

public
class KitLabelProvider extends LabelProvider
		implements IBaseLabelProvider {

	private IKitManagerListener listener =
			new IKitManagerListener() {
				@Override
				public void registryEventFired(IEvent<IKitDescriptor> event) {
					if (event.isChanged())
						fireChanged(event.getObject());
				}
				@Override
				public void managerEventFired(IEvent<IKit> event) {
					// A kit event is reported as its descriptor, since the descriptor is the
					// element whose label changes.
					if (event.isChanged())
						fireChanged(event.getObject().getDescriptor());
				}
				private void fireChanged(final IDescriptor desc) {
					// The notification is posted to the UI thread of the default display, because
					// the manager may fire events from any thread.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							fireLabelProviderChanged(
									new LabelProviderChangedEvent(KitLabelProvider.this, desc));
						}
					});
				}
			};

	public
	KitLabelProvider() {
		Kit.manager().addListener(this.listener);
	}

	@Override
	public
	void dispose() {
		// The manager listener is removed first, so no notification is posted for a provider that
		// is being disposed.
		Kit.manager().removeListener(this.listener);
		super.dispose();
	}

	@Override
	public
	String getText(Object element) {
		// Any other element falls back to LabelProvider's default text.
		if (element instanceof IDescriptor)
			return ((IDescriptor)element).getLabel();
		return super.getText(element);
	}

}
