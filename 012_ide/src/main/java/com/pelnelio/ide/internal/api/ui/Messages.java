/*
 * Looks up display strings by key in a resource bundle loaded once with the class; a missing key
 * returns the key wrapped in exclamation marks rather than throwing.
 */
package com.pelnelio.ide.internal.api.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.pelnelio.ide.internal.api.ui.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key "abc" comes back as "!abc!".
			return '!' + key + '!';
		}
	}
}
