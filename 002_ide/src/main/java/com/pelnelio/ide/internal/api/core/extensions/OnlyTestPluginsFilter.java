package com.pelnelio.ide.internal.api.core.extensions;

/**
 * A filter which accepts only test plugin extensions.
 * 
 * <h2>Test plugin id</h2> Test plugin id should be end with "test" or "tests" or contain "test" or "tests" with
 * surrounding dots. Example: com.pelnelio.test.plugin, com.pelnelio.tests.plugin, com.pelnelio.plugin.tests
 * 
 * 
 */
public class OnlyTestPluginsFilter extends BasePluginFilter {

    /**
     * Both flags are true, so accept rejects any element whose plugin id is not a test id.
     */
    public OnlyTestPluginsFilter() {
        super(true, true);
    }

}
