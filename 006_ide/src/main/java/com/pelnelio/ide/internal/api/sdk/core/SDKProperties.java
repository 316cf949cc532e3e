/*
 * Holds the property scope and property names that SDK descriptors, SDK entities and the SDK
 * manager use to look up settings.
 */
package com.pelnelio.ide.internal.api.sdk.core;

/**
 * Values for known SDK property names.
 */
public final class SDKProperties {
	private SDKProperties() {
	}

	public static final String PROPERTY_SCOPE = "sdk";
	public static final String SDK_COMPATIBILITY = "sdkCompatibility";
	public static final String INCLUDE_PATHS = "includePaths";
	public static final String LIBRARY_PATHS = "libraryPaths";
}
