/*
 * String keys for toolchain properties and the name of the scope they are read under, shared by
 * toolchain descriptors and toolchains.
 */
package com.pelnelio.ide.internal.api.toolchain.core;

public final class ToolchainProperties {
	/**
	 * Private constructor, so the class only carries constants and is never instantiated.
	 */
	private ToolchainProperties() {
	}

	/**
	 * Returned as the default property scope by both ToolchainDescriptor and BaseToolchain.
	 */
	public static final String PROPERTY_SCOPE = "toolchain";
	public static final String TOOLCHAIN_COMPATIBILITY = "toolchainCompatibility";

	public static final String CDT_TOOLCHAIN_ID = "cdtToolchainId";
	public static final String CDT_EXE_PROJECT_TYPE_ID = "cdtExeProjectTypeId";
	public static final String CDT_STATIC_LIB_PROJECT_TYPE_ID = "cdtStaticLibProjectTypeId";
	public static final String CDT_IMPORTABLE_TOOLCHAINS = "cdtImportableToolchains";
	public static final String CDT_LANGUAGE_SETTINGS = "cdtLanguageSettings";
	/**
	 * Read by BaseToolchain.getExecutablePath as a path relative to the installation directory.
	 */
	public static final String TOOL_EXECUTABLE_PATH = "toolExecutablePath";

	public static final String VENDOR = "vendor";
	public static final String VENDOR_GCC = "gcc";

	public static final String STOCK_CONFIGS = "stockConfigs";
	public static final String DEFAULT_STOCK_CONFIGS = "defaultStockConfigs";
	public static final String CATEGORY = "category";

	public static final String CDT_PREFERRED_BUILDER = "cdtPreferredBuilder";
	public static final String CDT_SUPPORTS_PARALLEL_BUILD = "cdtSupportsParallelBuild";
	public static final String CDT_DISABLE_MODERN_SCANNER_DISCOVERY = "cdtDisableModernScannerDiscovery";
}
