/*
 * Formats toolchains and toolchain descriptors as text, and tells viewers to relabel them when the
 * global toolchain manager reports a change. The constructor subscribes one listener to
 * Toolchain.manager() and dispose unsubscribes it. Registry and manager change events are reduced
 * to the affected descriptor and posted as a LabelProviderChangedEvent on the default display.
 * getText adds a version to any versioned descriptor and, for toolchains, a location string.
 */
package com.pelnelio.ide.internal.api.toolchain.ui;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IVersionedDescriptor;
import com.pelnelio.ide.internal.api.core.manager.IEvent;
import com.pelnelio.ide.internal.api.toolchain.core.BaseToolchainManagerListener;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainManagerListener;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;
import com.pelnelio.ide.internal.api.ui.ManagerCompositeUtils;

import java.text.MessageFormat;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Label provider for {@link IToolchain} and {@link IToolchainDescriptor}
 * themselves, not really for managers/etc. Simple implementation.
 * 
 */
public class ToolchainLabelProvider extends LabelProvider implements IBaseLabelProvider {
	
	/** One and only manager listener to show the latest toolchain info. */
	private IToolchainManagerListener listener = new BaseToolchainManagerListener() {
		@Override
		public void registryEventFired(IEvent<IToolchainDescriptor> event) {
			// Only change events are forwarded; all other registry events leave the labels as they
			// are.
			if ( event.isChanged() ) {
				fireChanged(event.getObject());
			}
		}

		@Override
		public void managerEventFired(IEvent<IToolchain> event) {
			if ( event.isChanged() ) {
				// A toolchain change is reported against the toolchain's descriptor, so the event
				// names the descriptor and not the toolchain object.
				fireChanged(event.getObject().getDescriptor());
			}
		}
		private void fireChanged(final IDescriptor desc) {
			// Posted with asyncExec so that listeners of this label provider are notified on the
			// UI thread, whichever thread fired the manager event.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					fireLabelProviderChanged(
							new LabelProviderChangedEvent(ToolchainLabelProvider.this, desc));
				}
			});
		}
	};

	/** Default constructor. */
	public ToolchainLabelProvider() {
		Toolchain.manager().addListener(listener);
	}
	
	@Override
	public void dispose() {
		// Unsubscribes so that the manager no longer reaches this provider through the listener.
		Toolchain.manager().removeListener(listener);
		super.dispose();
	}
	
	@Override
	public String getText(Object element) {
		if ( element instanceof IVersionedDescriptor ) {
			IVersionedDescriptor toolchain = (IVersionedDescriptor)element;
			// A descriptor labelled GCC with version label 4.8 gives "GCC (v4.8)".
			String name = MessageFormat.format(
					"{0} (v{1})", 
					toolchain.getLabel(), toolchain.getVersionLabel()); //$NON-NLS-1$
			if ( element instanceof IToolchain ) {
				// Toolchain instances also get the location text that ManagerCompositeUtils
				// derives from the installationPath property, appended in a second pair of
				// parentheses.
				String pathOrError = ManagerCompositeUtils.getDescriptorLocationString(toolchain, new String[] { "installationPath" }); //$NON-NLS-1$
				return name + " (" + pathOrError + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			else {
				// For a plain descriptor, just show the name
				return name;
			}
		}
		// Other elements fall back to LabelProvider, which gives the element's toString, or an
		// empty string for null.
		return super.getText(element);
	}
}
