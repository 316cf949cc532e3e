/*
 * Registers the "core" script module: each getModule call builds a new SLSCoreModule bound to the
 * given engine context, and this plug-in's bundle is reported as its supplier.
 */
package com.pelnelio.ide.internal.scripting.core.scripting;

import com.pelnelio.ide.internal.api.scripting.core.IScriptModule;
import com.pelnelio.ide.internal.api.scripting.core.IScriptModuleProvider;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.ide.internal.scripting.core.Activator;

/**
 * Provider of the SLS core module for all script contexts.
 *
 */
public class SLSCoreModuleProvider implements IScriptModuleProvider {

	@Override
	public String getName() {
		return "core";
	}

	@Override
	public IScriptModule getModule(ScriptEngineContext context) {
		return new SLSCoreModule(context);
	}

	@Override
	public String getProvidingBundleId() {
		return Activator.ID;
	}

}
