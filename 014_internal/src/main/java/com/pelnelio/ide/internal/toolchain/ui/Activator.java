/*
 * Acts as the bundle's plugin instance, storing itself in a static on start and clearing it on
 * stop, so getDefault returns null outside that span. Start also builds the shared status reporter
 * for this bundle. getImage caches images by path in a lazily created registry, loading
 * descriptors from this plugin.
 */
package com.pelnelio.ide.internal.toolchain.ui;

import com.pelnelio.ide.internal.api.ui.StatusReporterUI;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
	
	public static final String PLUGIN_ID = "com.pelnelio.ide.toolchain.ui";
	public static StatusReporterUI reporter;
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		plugin = this;
		
		// Checked only when assertions are enabled; image lookups depend on PLUGIN_ID naming this
		// bundle.
		assert PLUGIN_ID.equals(context.getBundle().getSymbolicName());
		
		reporter = new StatusReporterUI(context.getBundle());
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}
	
	private static Activator plugin;
	
	public static Activator getDefault() {
		return plugin;
	}
		
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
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
		ImageDescriptor des= imageRegistry.getDescriptor(path);
		// A path seen for the first time gets its descriptor registered, so the registry can
		// create the image and keep it for later calls.
		if (des == null) {
			des= getImageDescriptor(path);
			imageRegistry.put(path, des);
		}
		return imageRegistry.get(path);
	}	
}
