package com.pelnelio.ide.internal.api.tcf.ui;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceMatchingUtils;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceSelectionParams;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceSelectorManager;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.tcf.ui.Activator;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Utility methods for device selector UI
 * 
 */
public final class DeviceSelectorUtils {

   private DeviceSelectorUtils() {
   }

   private static final String DETECTED_INITIAL_DEVICE = "detectedInitialDevice"; //$NON-NLS-1$

   /**
    * Get a reference to this plug-in's preference store
    * 
    * @return the preference node
    */
   private static IEclipsePreferences getPrefs() {
      // A PDE launch uses the per-workspace instance scope. Otherwise the flag lives in the
      // configuration scope, shared across workspaces.
      IScopeContext scope = DevModeUtils.isPlatformPDELaunch() ? InstanceScope.INSTANCE : ConfigurationScope.INSTANCE;
      return scope.getNode("com.pelnelio.ide.tcf.ui"); //$NON-NLS-1$
   }

   /**
    * Get whether an initial device has been detected
    * 
    * @return true if an initial device has been detected
    */
   public static boolean initialDeviceDetected() {
      Preferences prefs = getPrefs();
      // False until something has been stored.
      return prefs.getBoolean(DETECTED_INITIAL_DEVICE, false);
   }

   /**
    * Sets whether the initial device has been detected
    * 
    * @param detected set to true if an initial device has been detected
    */
   public static void setInitialDeviceDetected(boolean detected) {
      Preferences prefs = getPrefs();
      prefs.putBoolean(DETECTED_INITIAL_DEVICE, detected);
      try {
         // Flushes to persist at once. If the flush fails it is only logged, and the value stays
         // set in memory.
         prefs.flush();
      } catch (BackingStoreException e) {
         Activator.reporter.logException(e);
      }

   }

   /**
    * Prompts for a device based on the passed in parameters and returns the selected device. If it is necessary to
    * prompt for a device, the user could still cancel.
    * 
    * @param shell the shell used as a parent of the dialog
    * @param params the selection parameters to use when filtering devices
    * @return selected device if the user did not cancel
    */
   public static IDevice promptToSelectDevice(final Shell shell, DeviceSelectionParams params) {
      IDevice info = null;
      // Auto-pick avoids the dialog when a compatible device exists. If none is found, the user is
      // prompted.
      if (params.isAutoPickDevice()) {
         info = DeviceMatchingUtils.findCompatibleDevice(params);
      }

      if (info == null) {
         // Only one dialog at a time. While one is open, this returns the device matching the
         // current selection, and that result is not saved below.
         if (DeviceSelectionDialog.getCurrent() != null) // already open
         {
            // Figure out which exactly matches the currently selected device
            return DeviceMatchingUtils.getCurrentDeviceFor(DeviceSelectorManager.INSTANCE.getSelectedDevice());
         } else {
            DeviceSelectionDialog dialog = new DeviceSelectionDialog(shell, params);
            if (dialog.open() == Window.OK)
               info = dialog.getDevice();
         }
      }

      // A cancelled dialog leaves info null, so nothing is saved and the flag is untouched.
      if (info != null && params.isSaveSelectedDevice()) {
         DeviceSelectorManager.INSTANCE.setSelectedDevice(info);
         setInitialDeviceDetected(true);
      }

      return info;
   }

   /**
    * Ensures that a device has been selected, and if one has not, prompt the user for it. This method runs
    * asynchronously, so could return before a device is selected by the user.
    * 
    * @param shell
    * @param selectionParams
    */
   public static void ensureSelectedDevice(final Shell shell, DeviceSelectionParams selectionParams) {
      // Forces auto-pick, so the dialog appears only when no compatible device is found.
      final DeviceSelectionParams params = selectionParams.autoPickDevice(true);

      // Runs later on the UI thread, so this method returns before any selection is made.
      shell.getDisplay().asyncExec(new Runnable() {
         public void run() {
            promptToSelectDevice(shell, params);
         }
      });
   }

   /**
    * Returns a friendly or readable adapter type string based on the actual type.
    * <p>
    * EC3 is returned as "UDA"; other types are returned unchanged, and a null type as "???".
    * 
    * @param type
    * @return the adapter type string to display
    */
   public static String formatAdapterTypeString(String type) {
      // For example, "EC3" gives "UDA", "J-Link" stays "J-Link" and null gives "???".
      return "EC3".equals(type) ? "UDA" : (type != null ? type : "???");

   }

}
