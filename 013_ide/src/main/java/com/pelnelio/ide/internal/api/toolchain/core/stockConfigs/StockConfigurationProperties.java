/*
 * Property keys shared by stock configuration descriptors. The scope constant is their default
 * property scope, and stockOptions holds each descriptor's own tool options.
 */
package com.pelnelio.ide.internal.api.toolchain.core.stockConfigs;

public class StockConfigurationProperties {

    private StockConfigurationProperties() {
        // Hide constructor of constants class
    }

    public static final String PROPERTY_SCOPE = "stockConfig";
    public static final String TOOLCHAIN_COMPATIBILITY = "toolchainCompatibility";
    public static final String STOCK_OPTIONS = "stockOptions";
    public static final String STOCK_CONFIGURATION_TEMPLATE_ID = "stockConfigurationTemplateId";
    
}
