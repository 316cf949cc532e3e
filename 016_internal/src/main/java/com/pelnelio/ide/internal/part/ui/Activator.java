package com.pelnelio.ide.internal.part.ui;

import com.pelnelio.ide.internal.api.ui.StatusReporterUI;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.pelnelio.ide.part.ui"; //$NON-NLS-1$

	// The plug-in static instance
	private static Activator plugin;

	// Our status reporter.
	public static StatusReporterUI reporter;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// getDefault() returns null before start and after stop, so callers must run only while
		// the plug-in is active.
		plugin = this;
		// getImageDescriptor resolves icons through PLUGIN_ID, so it must equal the bundle name.
		// This check runs only when assertions are enabled.
		assert PLUGIN_ID.equals(context.getBundle().getSymbolicName());
		reporter = new StatusReporterUI(context.getBundle());
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path
	 *            the path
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
	 * Returns the image going through registry
	 * @param path
	 *            the plug-in relative path
	 * @return the image
	 */
	public static Image getImage(String path) {
		if (imageRegistry == null) {
			imageRegistry = new ImageRegistry(Display.getDefault());
		}
		// The registry caches one image per path and owns it, disposing it with the display, so
		// callers must not dispose the returned Image.
		ImageDescriptor imgDesc = imageRegistry.getDescriptor(path);
		if (imgDesc==null) {
			imgDesc = getImageDescriptor(path);
			imageRegistry.put(path, imgDesc);
		}
		return imageRegistry.get(path);
	}
}
