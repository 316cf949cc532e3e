/*
 * Looks up localized UI strings in one resource bundle, which is loaded once at class
 * initialization and shared by every call.
 */
package com.pelnelio.ide.internal.project.ui.internationalization;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.pelnelio.ide.internal.project.ui.internationalization.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = 
        ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {}

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key does not throw; for example, key "title" comes back as "!title!", so
            // the gap shows in the UI.
            return '!' + key + '!';
        }
    }
}
