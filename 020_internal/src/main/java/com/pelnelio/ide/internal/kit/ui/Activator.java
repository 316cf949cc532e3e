package com.pelnelio.ide.internal.kit.ui;

import com.pelnelio.ide.internal.api.ui.StatusReporterUI;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.pelnelio.ide.kit.ui"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	
	public static StatusReporterUI reporter;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// Checked only when assertions are enabled. It keeps PLUGIN_ID equal to the bundle name
		// that image lookups rely on.
		assert PLUGIN_ID.equals(context.getBundle().getSymbolicName());
		reporter = new StatusReporterUI(context.getBundle());
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null once shutdown begins.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	/**
	 * Created on first use, on the UI thread, and bound to its display: the bundle may be started
	 * on another thread before the workbench has made its display.
	 */
	private static ImageRegistry imageRegistry;
	/**
	 * Descriptors are registered lazily, keyed by plugin-relative path. Later calls reuse the same
	 * registry-owned Image, so callers must not dispose it.
	 */
	public static Image getImage(String imageKey) {
		if (imageRegistry == null) {
			imageRegistry = new ImageRegistry(Display.getDefault());
		}
		ImageDescriptor imageDescriptor = imageRegistry.getDescriptor(imageKey);
		if (imageDescriptor==null) {
			imageDescriptor = getImageDescriptor(imageKey);
			imageRegistry.put(imageKey, imageDescriptor);
		}
		return imageRegistry.get(imageKey);
	}
	
}
