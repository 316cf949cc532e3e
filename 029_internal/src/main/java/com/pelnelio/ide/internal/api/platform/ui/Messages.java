package com.pelnelio.ide.internal.api.platform.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Resources bundle.
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.pelnelio.ide.internal.api.platform.ui.messages"; //$NON-NLS-1$
    /**
     * The bundle is loaded when the class is first used. A missing bundle makes that first use
     * fail.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * Gets a string for the given key from this resource bundle.
     * If the receiver has no such key, returns the key enclosed in '!'.
     *
     * @param key the key used to search the receiver
     * @return the string for the given key
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // For example, a missing key "a.b" returns "!a.b!", which makes the gap visible in the
            // UI.
            return '!' + key + '!';
        }
    }
}
