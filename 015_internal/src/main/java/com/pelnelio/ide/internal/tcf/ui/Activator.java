package com.pelnelio.ide.internal.tcf.ui;

import com.pelnelio.ide.internal.api.ui.StatusReporterUI;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Registers a workbench window listener at start so that device agent sessions can be closed when
 * the last development window goes away.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.pelnelio.ide.tcf.ui";
	private static Activator plugin;

	public static StatusReporterUI reporter;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;

		reporter = new StatusReporterUI(context.getBundle());
		
        // Listener registration is optional: without a running workbench, start still succeeds and
        // no listener is kept.
        try {
	        windowClosingListener = new CloseDebugSessionOnWindowClosingListener();
			PlatformUI.getWorkbench().addWindowListener(windowClosingListener);	        
        }
        catch (IllegalStateException e) {
        	// The workbench is not available, so no window listener is registered
        }
	}

	private CloseDebugSessionOnWindowClosingListener windowClosingListener;

	@Override
	public void stop(BundleContext context) throws Exception {

        try {
    		PlatformUI.getWorkbench().removeWindowListener(windowClosingListener);			
        }
        catch (IllegalStateException e) {
        	// The workbench is not available, nothing to remove
        }
        
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Created once, at the first request (on the UI thread), on the default display and shared by
	 * every caller, independent of start and stop. Creating it at class load would make the bundle's
	 * start create the default display on the framework's thread.
	 */
	private static ImageRegistry imageRegistry;

	public static Image getImage(String path) {

		if (imageRegistry == null) {
			imageRegistry = new ImageRegistry(Display.getDefault());
		}

		// The first request for a path registers its descriptor, so later calls for the same path
		// reuse the same image.
		if (imageRegistry.getDescriptor(path) == null) {
			ImageDescriptor descriptor = getImageDescriptor(path);
			imageRegistry.put(path, descriptor);
		}

		return imageRegistry.get(path);
	}
}
