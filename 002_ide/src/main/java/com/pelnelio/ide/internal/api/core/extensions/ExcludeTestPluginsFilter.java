package com.pelnelio.ide.internal.api.core.extensions;

/**
 * A filter which skips test plugin extensions, unless test plugins are explicitly allowed.
 * 
 * <h2>Test plugin id</h2> Test plugin id should be end with "test" or "tests" or contain "test" or "tests" with
 * surrounding dots. Example: com.pelnelio.test.plugin, com.pelnelio.tests.plugin, com.pelnelio.plugin.tests
 * 
 * 
 */
public class ExcludeTestPluginsFilter extends BasePluginFilter {

    /**
     * Both flags are false, so only extensions from non-test plugins are accepted.
     */
    public ExcludeTestPluginsFilter() {
        super(false, false);
    }

    /**
     * Passing true accepts every element, test or not, because requireTestPlugins stays false.
     */
    public ExcludeTestPluginsFilter(boolean allowTestPlugins) {
        super(allowTestPlugins, false);
    }
    
}
