/*
 * Looks up localized strings in a bundle loaded once at class initialization; missing keys never
 * throw.
 */
package com.pelnelio.ide.internal.api.ui.internationalization;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.pelnelio.ide.internal.api.ui.internationalization.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);
	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key such as "title" comes back as "!title!", so untranslated text stays
			// visible.
			return '!' + key + '!';
		}
	}
}
