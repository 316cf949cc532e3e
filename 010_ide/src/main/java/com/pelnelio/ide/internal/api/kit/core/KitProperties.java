/*
 * Names the property scope "kits" and the property keys for kits, such as the short label,
 * category, base kit ID, URI and the fixed-function and bare-board flags.
 */
package com.pelnelio.ide.internal.api.kit.core;

public final class KitProperties {

	private KitProperties() {
		// static
	}

	public static final String PROPERTY_SCOPE = "kits"; //$NON-NLS-1$

	// Programmatic properties
	public static final String SHORT_LABEL = "shortLabel"; //$NON-NLS-1$
	public static final String BASE_KIT_ID = "baseKitId"; //$NON-NLS-1$
	public static final String CATEGORY = "category"; //$NON-NLS-1$
	public static final String URI = "uri"; //$NON-NLS-1$
	public static final String FIXED_FUNCTION = "fixedFunction"; //$NON-NLS-1$
	public static final String BARE_BOARD = "bareBoard"; //$NON-NLS-1$
	
}
