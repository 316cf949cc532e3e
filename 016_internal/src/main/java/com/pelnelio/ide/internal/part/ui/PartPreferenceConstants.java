package com.pelnelio.ide.internal.part.ui;

/**
 * Class consisting of constants used for accessing part UI preferences.
 * 
 */
public class PartPreferenceConstants {

	/**
	 * A boolean key read by FilteredPartTree for the categories toggle; it reads as false when
	 * unset.
	 */
	public final static String PREF_SHOW_USER_CATEGORIES = "showUserCategories"; //$NON-NLS-1$
}
