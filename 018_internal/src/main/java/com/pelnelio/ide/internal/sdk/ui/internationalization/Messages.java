/*
 * Looks up strings by key in a resource bundle that is loaded once, when the class is initialized.
 */
package com.pelnelio.ide.internal.sdk.ui.internationalization;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Externalized strings for this package fragment.
 * 
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.pelnelio.ide.internal.sdk.ui.internationalization.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {

	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key is not an error: the key "title" gives "!title!".
			return '!' + key + '!';
		}
	}
}
