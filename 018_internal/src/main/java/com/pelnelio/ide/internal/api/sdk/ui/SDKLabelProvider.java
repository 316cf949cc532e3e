/*
 * Labels SDK descriptors and SDKs, and keeps viewers current by listening to the global SDK
 * manager from construction until dispose. Registry and manager change events become label-changed
 * notifications for the affected descriptor, posted to the default display's UI thread. Text for a
 * versioned descriptor comes from a DescribableLabelProvider, and an SDK also gets its
 * installation location appended.
 */
package com.pelnelio.ide.internal.api.sdk.ui;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IVersionedDescriptor;
import com.pelnelio.ide.internal.api.core.manager.IEvent;
import com.pelnelio.ide.internal.api.sdk.core.BaseSDKManagerListener;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.ISDKManagerListener;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.ui.DescribableLabelProvider;
import com.pelnelio.ide.internal.api.ui.ManagerCompositeUtils;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Helper class to provide labels for SDK descriptors and SDKs.
 */
public class SDKLabelProvider extends LabelProvider implements
		IBaseLabelProvider {

	private ISDKManagerListener listener = new BaseSDKManagerListener() {

		@Override
		public void registryEventFired(IEvent<ISDKDescriptor> event) {
			if (event.isChanged())
				fireChanged(event.getObject());
		}

		@Override
		public void managerEventFired(IEvent<ISDK> event) {
			// A manager event carries an SDK, so the notice is raised for its descriptor, which is
			// the element the viewers show.
			if (event.isChanged())
				fireChanged(event.getObject().getDescriptor());
		}
		
		private void fireChanged(final IDescriptor desc) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					fireLabelProviderChanged(new LabelProviderChangedEvent(
						SDKLabelProvider.this, desc));
				}
			});
		}
	};
	
	private DescribableLabelProvider labelProvider = new DescribableLabelProvider();

	public SDKLabelProvider() {
		SDK.manager().addListener(listener);
	}
	
	@Override
	public void dispose() {
		SDK.manager().removeListener(listener);
		
		super.dispose();
	}
	
	@Override
	public String getText(Object element) {
		if (element instanceof IVersionedDescriptor) {
			String name = labelProvider.getText(element);
			if (element instanceof ISDK) {
				String pathOrError = ManagerCompositeUtils
						.getDescriptorLocationString((ISDK) element, "installationPath");
				// An empty string adds nothing; otherwise, for a name of X and a location string
				// of /opt/x, the label becomes X (/opt/x).
				if (!pathOrError.isEmpty())
					name += " (" + pathOrError + ")";
			}
			return name;
		}
		return super.getText(element);
	}

}
