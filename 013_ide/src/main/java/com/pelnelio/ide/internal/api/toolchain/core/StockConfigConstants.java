/*
 * Identifiers for the two stock build configurations, debug and release, kept as shared string
 * constants.
 */
package com.pelnelio.ide.internal.api.toolchain.core;

public class StockConfigConstants {
	public static final String STOCK_CONFIG_DEBUG = "com.pelnelio.ide.toolchain.core.debug";
	public static final String STOCK_CONFIG_RELEASE = "com.pelnelio.ide.toolchain.core.release";
}
