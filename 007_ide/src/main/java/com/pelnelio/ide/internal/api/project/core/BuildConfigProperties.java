package com.pelnelio.ide.internal.api.project.core;

/**
 * Constants for common properties managed in build configurations.
 */
public final class BuildConfigProperties extends ProjectCommonProperties {

    /** Property scope for build config */
    public static final String PROPERTY_SCOPE = "buildConfig";

    /* Property names */
    public static final String STOCK_CONFIG_ID = "stockConfigId";
    /**
     * STOCK_CONFIG_ID is read as a String by BaseBuildConfiguration to look up the stock
     * configuration.
     */
    public static final String NEEDS_APPLY_STOCK = "needsApplyStock";
    public static final String ADDITIONAL_STOCK_OPTIONS = "additionalStockOptions";
    public static final String RESOURCE_EXCLUSIONS = "resourceExclusions";

    /**
     * Private constructor because only the constants are used.
     */
    private BuildConfigProperties() {
        // NOP
    }
}
