package com.pelnelio.ide.internal.platform.ui;

import com.pelnelio.ide.internal.api.ui.StatusReporterUI;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Platform UI plugin activator.
 *
 */
public class Activator extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "com.pelnelio.ide.platform.ui";

    // The shared instance
    private static Activator plugin;

    /// Global status reporter for this plugin
    public static StatusReporterUI reporter;

    // Access via getContext()
    private static BundleContext context;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        Activator.context = context;
        plugin = this;
        // Only checked when assertions are enabled; getImageDescriptor builds paths from
        // PLUGIN_ID, so it must match the bundle's symbolic name.
        assert PLUGIN_ID.equals(context.getBundle().getSymbolicName());

        // The reporter is created last, after the shared instance and context are set.
        reporter = new StatusReporterUI(context.getBundle());
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Only the shared instance is cleared, so getDefault() returns null after stop while
        // getContext() and reporter keep their values.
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
     * Returns an image descriptor for the image file at the given plug-in
     * relative path
     *
     * @param path the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    /*
     * Image registry
     */

    /**
     * Made on first use, on the UI thread: the bundle may be started before the workbench makes its display.
     */
    private static ImageRegistry imageRegistry;

    /**
     * Gets an image, specified relative to the current plugin.
     *
     * @param iconPath The image path.
     * @return The image
     */
    public static Image getImage(String iconPath) {
        if (imageRegistry == null) {
            imageRegistry = new ImageRegistry(Display.getDefault());
        }
        // The descriptor is registered once per path on first request; later calls with the same
        // path get the Image the registry already holds.
        ImageDescriptor desc = imageRegistry.getDescriptor(iconPath);
        if (desc == null) {
            desc = getImageDescriptor(iconPath);
            imageRegistry.put(iconPath, desc);
        }
        return imageRegistry.get(iconPath);
    }

    public static BundleContext getContext() {
        return context;
    }

    @Override
    public void saveDialogSettings() {
        super.saveDialogSettings();
    }
}
