package com.pelnelio.ide.internal.project.ui;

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
  public static final String PLUGIN_ID = "com.pelnelio.ide.project.ui";

  public static StatusReporterUI reporter;

  // The shared instance
  private static Activator plugin;
  
  /**
   * The constructor
   */
  public Activator() {
  }

  /* (non-Javadoc)
   * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
   */
  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    plugin = this;
    assert PLUGIN_ID.equals(context.getBundle().getSymbolicName());
    
    // reporter is static and stays null until the bundle starts; handlers such as
    // CopySourceFileHandler call it directly.
    reporter = new StatusReporterUI(getBundle());
    StudioDefaultFileModificationValidator.setupStudioModificationValidator();
  }

  /* (non-Javadoc)
   * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
   */
  @Override
  public void stop(BundleContext context) throws Exception {
    // The shared instance is cleared and the validator shut down before super.stop tears down the
    // bundle.
    plugin = null;
    StudioDefaultFileModificationValidator.shutdownStudioModificationValidator();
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
   * Overridden only to widen access to public; behaviour is that of the superclass.
   */
  @Override
  public void saveDialogSettings() {
    super.saveDialogSettings();
  }

  public static ImageDescriptor getImageDescriptor(String path) {
    return imageDescriptorFromPlugin(PLUGIN_ID, path);
  }

  /**
   * Created on first use, on the UI thread, and bound to its display: the bundle may be started
   * on another thread before the workbench has made its display.
   */
  private static ImageRegistry imageRegistry;

  /**
   * The first request for a path registers its descriptor; later requests reuse the registry's
   * image. The registry owns these images, so callers must not dispose them.
   */
  public static Image getImage(String path) {
    if (imageRegistry == null) {
      imageRegistry = new ImageRegistry(Display.getDefault());
    }
    ImageDescriptor imageDesc = imageRegistry.getDescriptor(path);

    if (imageDesc == null) {
      imageDesc = getImageDescriptor(path);
      imageRegistry.put(path, imageDesc);
    }

    return imageRegistry.get(path);
  }


}
