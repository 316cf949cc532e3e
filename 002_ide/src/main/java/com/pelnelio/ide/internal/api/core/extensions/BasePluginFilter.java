package com.pelnelio.ide.internal.api.core.extensions;

import com.pelnelio.ide.core.ITypedFilter;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A filter which can selectively skip/allow test plugin extensions.
 * 
 * By default test plugins are skipped.
 * 
 * <h2>Test plugin id</h2> Test plugin id should be end with "test" or "tests" or contain "test" or "tests" with
 * surrounding dots. Example: com.pelnelio.test.plugin, com.pelnelio.tests.plugin, com.pelnelio.plugin.tests
 * 
 * 
 */
public abstract class BasePluginFilter implements ITypedFilter<IConfigurationElement> {
    protected boolean allowTestPlugins = false;
    protected boolean requireTestPlugins = false;

    public BasePluginFilter() {
    }

    public BasePluginFilter(boolean allowTestPlugins, boolean requireTestPlugins) {
        this.allowTestPlugins = allowTestPlugins;
        this.requireTestPlugins = requireTestPlugins;
    }

    /**
     * (true,false) accepts everything. (false,false) accepts only non-test plugins, and
     * (true,true) accepts only test plugins. (false,true) accepts nothing, because the two checks
     * below contradict each other.
     */
    @Override
    public boolean accept(IConfigurationElement object) {
        if (allowTestPlugins && !requireTestPlugins) {
            return true;
        }

        // check if this extension is coming from test plugin
        final String id = object.getDeclaringExtension().getNamespaceIdentifier();
        final boolean isFromTestPlugin = isTestPluginId(id);

        if (isFromTestPlugin != allowTestPlugins) {
            return false;
        }
        if (requireTestPlugins && !isFromTestPlugin) {
            return false;
        }
        return true;
    }

    // plugin id should be end with "test" or "tests" or 
    // contain "test" or "tests" with surrounding dots.
    protected boolean isTestPluginId(String id) {
        // Only a whole dot-delimited segment counts. "a.test" and "a.tests.b" match, but
        // "a.testing", "atest" and a bare "test" do not.
        if (id.contains(".tests.") || id.contains(".test.") || id.endsWith(".tests") || id.endsWith(".test"))
            return true;
        else
            return false;
    }

}
