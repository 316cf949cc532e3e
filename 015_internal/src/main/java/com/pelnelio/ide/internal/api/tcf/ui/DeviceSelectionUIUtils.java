/*
 * Adds one push item to a given menu that opens the preference dialog on a fixed device-manager
 * page. The item's label comes from the message bundle, and the shell taken from the menu is used
 * as the dialog's parent.
 */
package com.pelnelio.ide.internal.api.tcf.ui;

import com.pelnelio.ide.internal.tcf.ui.internationalization.Messages;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Device selection UI utilities
 * 
 */
public class DeviceSelectionUIUtils {

   /**
    * Adds an auto refresh menu items to the given menu
    * 
    * @param menu to add menu items to
    */
   public static void addAutoRefreshMenuItems(Menu menu) {
      // The shell is read once, when the item is added, and the selection listener reuses it as
      // the dialog parent.
      final Shell shell = menu.getShell();
      MenuItem configItem = new MenuItem(menu, SWT.PUSH);
      configItem.setText(Messages.getString("DeviceSelectionUIUtils.textConfigureDeviceScanning")); //$NON-NLS-1$

      configItem.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            // Creates the preference dialog on the fixed page id with no filter or page data, then
            // opens it.
            PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell,
                  "com.pelnelio.foundation.device.ui.preference.DeviceManagerPreferencePage", null, null); //$NON-NLS-1$
            dialog.open();
         }
      });
   }
}
