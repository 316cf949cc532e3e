// Stand-in for the device manager library's DeviceManagerIcon (com.pelnelio.foundation): the library's icons.
package com.pelnelio.foundation.device.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.graphics.Image;

public enum DeviceManagerIcon {

	REFRESH_SMALL("icons/refresh-small.png"), //$NON-NLS-1$
	DEBUG_ADAPTER("icons/adapter.png"), //$NON-NLS-1$
	SERIAL_PORT("icons/port.png"); //$NON-NLS-1$

	private static final String BUNDLE_ID = "com.pelnelio.foundation"; //$NON-NLS-1$

	private final String path;

	private DeviceManagerIcon(String path) {
		this.path = path;
	}

	public ImageDescriptor imageDescriptor() {
		return ResourceLocator.imageDescriptorFromBundle(BUNDLE_ID, path)
				.orElse(ImageDescriptor.getMissingImageDescriptor());
	}

	/** Shared image (kept in the JFace image registry); UI thread only. */
	public Image image() {
		ImageRegistry registry = JFaceResources.getImageRegistry();
		String key = BUNDLE_ID + '/' + path;
		if (registry.getDescriptor(key) == null) {
			registry.put(key, imageDescriptor());
		}
		return registry.get(key);
	}
}
