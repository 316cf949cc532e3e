package com.pelnelio.ide.internal.ui;

import com.pelnelio.ide.internal.api.scripting.core.IScriptModule;
import com.pelnelio.ide.internal.api.scripting.core.IScriptModuleProvider;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;

/**
 * Provides the "swt" script module to the script engine.
 * 
 * <p>
 * Note: Must always be declared public.
 * 
 */
public class SLSSWTModuleProvider implements IScriptModuleProvider {

    /*
     * (non-Javadoc)
     * @see com.pelnelio.ide.internal.api.scripting.core.IScriptModuleProvider#getName()
     */
    @Override
    public String getName() {
        // Must equal SLSSWTModule.getName() so the engine pairs provider and module.
        return "swt";
    }

    /*
     * (non-Javadoc)
     * @see
     * com.pelnelio.ide.internal.api.scripting.core.IScriptModuleProvider#getModule(com.pelnelio.ide.internal.api.scripting
     * .core.ScriptEngineContext)
     */
    @Override
    public IScriptModule getModule(ScriptEngineContext context) {
        // A fresh module for every context, so each script gets its own instance bound to its own
        // script.
        return new SLSSWTModule(context);
    }

    /*
     * (non-Javadoc)
     * @see com.pelnelio.ide.internal.api.scripting.core.IScriptModuleProvider#getProvidingBundleId()
     */
    @Override
    public String getProvidingBundleId() {
        // Same value as Activator.PLUGIN_ID.
        return "com.pelnelio.ide.ui";
    }
}
