package com.pelnelio.ide.internal.sdk.ui;

import com.pelnelio.ide.internal.api.ui.StatusReporterUI;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.pelnelio.ide.sdk.ui"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/**
	 * Set in start(); null until the bundle has started.
	 */
	public static StatusReporterUI reporter;
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		
		// Only checked when assertions are enabled.
		assert (PLUGIN_ID.equals(context.getBundle().getSymbolicName()));
		
		reporter = new StatusReporterUI(context.getBundle());
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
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

	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	/**
	 * Created on first use, on the UI thread, and bound to its display: the bundle may be started
	 * on another thread before the workbench has made its display.
	 */
	private static ImageRegistry imageRegistry;
	
	public static Image getImage(String path) {
		if (imageRegistry == null) {
			imageRegistry = new ImageRegistry(Display.getDefault());
		}
		ImageDescriptor descriptor = imageRegistry.getDescriptor(path);
		// The first request for a path registers its descriptor; later calls reuse the cached
		// image.
		if (descriptor == null) {
			descriptor = getImageDescriptor(path);
			imageRegistry.put(path, descriptor);
		}
		return imageRegistry.get(path);
	}
}
