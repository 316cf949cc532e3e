package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.core.ScriptReferenced;

/**
 * The module version is a plain int, separate from the OSGi Version used on descriptors.
 */
@ScriptReferenced
public interface IScriptModule {
    /**
     * getName To be implemented by the extension. This method retrieves the name of this loadable
     * scripting module.
     */
    public abstract String getName();

    /**
     * This returns the module's version number.
     */
    int getVersion();
}
