/*
 * Looks up localized strings in a resource bundle loaded once when the class initializes; a
 * missing key comes back wrapped in exclamation marks instead of throwing.
 */
package com.pelnelio.ide.internal.api.ui.custom;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

  private static final String BUNDLE_NAME = "com.pelnelio.ide.internal.api.ui.custom.messages"; //$NON-NLS-1$ 

                                                                                             private static final ResourceBundle RESOURCE_BUNDLE =
		                                                                                             ResourceBundle
		                                                                                                     .getBundle(BUNDLE_NAME);

  private Messages() {
  }

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key "title" yields "!title!", which shows up plainly in the UI.
      return '!' + key + '!';
    }
  }
}
