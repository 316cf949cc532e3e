/*
 * Registers the "uri" script module: each getModule call builds a new SLSUriModule for the given
 * context, which that module ignores, and this plug-in's bundle is reported as its supplier.
 */
package com.pelnelio.ide.internal.scripting.core.scripting;

import com.pelnelio.ide.internal.api.scripting.core.IScriptModule;
import com.pelnelio.ide.internal.api.scripting.core.IScriptModuleProvider;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.ide.internal.scripting.core.Activator;

/**
 * Provider of the SLS uri module for all script contexts.
 * 
 */
public class SLSUriModuleProvider implements IScriptModuleProvider {

	@Override
	public String getName() {
		return "uri";
	}

	@Override
	public IScriptModule getModule(ScriptEngineContext context) {
		return new SLSUriModule(context);
	}

	@Override
	public String getProvidingBundleId() {
		return Activator.ID;
	}

}
