package com.pelnelio.ide.internal.tcf.ui.internationalization;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.pelnelio.ide.internal.tcf.ui.internationalization.messages"; //$NON-NLS-1$

	/**
	 * Loaded once at class initialization; a missing bundle makes every use of this class fail.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Gets string using the given key. If not found, it will return the key in !key! format.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e) {
			// Returning the marked key avoids throwing, so an absent entry shows up in the UI.
			return '!' + key + '!';
		}
	}
}
