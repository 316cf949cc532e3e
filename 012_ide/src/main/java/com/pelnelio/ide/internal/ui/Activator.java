/*
 * Starts and stops the UI bundle. Start records the bundle context and this instance in static
 * fields and creates the shared status reporter. On Linux it also points the SWT browser at a
 * bundled runtime and makes it the default browser type. Static accessors expose the instance, the
 * context and cached images, so they return usable values only after start has run.
 */
package com.pelnelio.ide.internal.ui;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.ui.StatusReporterUI;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
    public static final String PLUGIN_ID = "com.pelnelio.ide.ui"; //$NON-NLS-1$

    private static final String XULRUNNER_PATH_PROPERTY = "org.eclipse.swt.browser.XULRunnerPath"; //$NON-NLS-1$
    private static final String DEFAULT_BROWSER_TYPE_PROPERTY = "org.eclipse.swt.browser.DefaultType"; //$NON-NLS-1$

    private static Activator plugin;

    public static StatusReporterUI reporter;

    private static BundleContext context;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);

        Activator.context = context; // We have to store a permanent reference to the context.
        plugin = this;

        // Asserts run only when the JVM enables them; the check guards getImageDescriptor, which
        // looks images up by the PLUGIN_ID constant rather than by this bundle's actual symbolic
        // name.
        assert (Activator.PLUGIN_ID.equals(context.getBundle().getSymbolicName()));
        reporter = new StatusReporterUI(context.getBundle());

        if (HostUtils.isLinux()) {
            String xulrunnerPath = null;
            // A PDE launch runs from source checkouts, so the runtime is looked up there; an
            // installed product uses the copy under its install directory.
            if (DevModeUtils.isPlatformPDELaunch()) {
                // Development-time path
                xulrunnerPath = DevModeUtils.findInSources("ide-binaries", "utilities/third-party/xulrunner/os/linux/x86").getAbsolutePath(); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                // Installed path
                xulrunnerPath = DevUtils.getInstallPath().append("utils/xulrunner").toOSString(); //$NON-NLS-1$
            }
            //Force xulrunner/mozilla on Linux.
            System.setProperty(XULRUNNER_PATH_PROPERTY, xulrunnerPath);
            // System properties are global to the JVM, so these two settings affect SWT browsers
            // created anywhere in the process, not only in this bundle.
            System.setProperty(DEFAULT_BROWSER_TYPE_PROPERTY, "mozilla"); //$NON-NLS-1$
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // getDefault returns null after this; context and reporter keep their last values.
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
     * Created on first use, on the UI thread, and bound to its display: the bundle may be started
     * on another thread before the workbench has made its display.
     */
    private static ImageRegistry imageRegistry;

    /**
     * The first call creates the registry; later calls reuse it. Each path's descriptor is
     * registered once, so repeated requests for the same path return the same cached Image. The
     * registry owns the image, so callers must not dispose it.
     */
    public static Image getImage(String path) {
        if (imageRegistry == null) {
            imageRegistry = new ImageRegistry(Display.getDefault());
        }
        ImageDescriptor descriptor = imageRegistry.getDescriptor(path);
        if (descriptor == null) {
            descriptor = getImageDescriptor(path);
            imageRegistry.put(path, descriptor);
        }
        return imageRegistry.get(path);
    }

    public static BundleContext getContext() {
        return context;
    }

    @Override
    public void saveDialogSettings() {
        super.saveDialogSettings();
    }
}
