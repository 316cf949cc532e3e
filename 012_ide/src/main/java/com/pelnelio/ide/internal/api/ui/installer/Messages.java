/*
 * Reads installer UI strings from a resource bundle loaded once at class initialisation.
 */
package com.pelnelio.ide.internal.api.ui.installer;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.pelnelio.ide.internal.api.ui.installer.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// Missing keys come back wrapped in exclamation marks, such as !key!, instead of
			// throwing.
			return '!' + key + '!';
		}
	}
}
