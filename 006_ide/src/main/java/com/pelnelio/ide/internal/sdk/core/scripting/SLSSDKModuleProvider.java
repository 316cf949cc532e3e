/*
 * Registers the SDK scripting module under ISLSSDKModule.NAME, the same name the module reports,
 * and attributes it to this plugin's bundle ID. It builds a module for each script engine context
 * that asks for one.
 */
package com.pelnelio.ide.internal.sdk.core.scripting;

import com.pelnelio.ide.internal.api.scripting.core.IScriptModule;
import com.pelnelio.ide.internal.api.scripting.core.IScriptModuleProvider;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.ide.internal.sdk.core.Activator;
import com.pelnelio.ide.sdk.core.scripting.ISLSSDKModule;

// --------------------------------------------------------------------------------------------------
// Class definition
// --------------------------------------------------------------------------------------------------
public class SLSSDKModuleProvider implements IScriptModuleProvider {

	@Override
	public String getName() {
		return ISLSSDKModule.NAME;
	}

	@Override
	public IScriptModule getModule(ScriptEngineContext context) {
		// Nothing is cached, so each call returns a fresh module.
		return new SLSSDKModule(context);
	}

	@Override
	public String getProvidingBundleId() {
		return Activator.ID;
	}
	
}
