/*
 * Registers the kit scripting module under ISLSKitModule.NAME, names the kit core bundle's
 * Activator.ID as its provider, and gives each script engine context a new SLSKitModule.
 */
package com.pelnelio.ide.internal.kit.core.scripting;

import com.pelnelio.ide.internal.api.scripting.core.IScriptModule;
import com.pelnelio.ide.internal.api.scripting.core.IScriptModuleProvider;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.ide.internal.kit.core.Activator;
import com.pelnelio.ide.kit.core.scripting.ISLSKitModule;

// --------------------------------------------------------------------------------------------------
// Class definition
// --------------------------------------------------------------------------------------------------
public class SLSKitModuleProvider implements IScriptModuleProvider {

	@Override
	public String getName() {
		return ISLSKitModule.NAME;
	}

	@Override
	public IScriptModule getModule(ScriptEngineContext context) {
		// Each call builds a new module, so engines never share one instance; the SLSKitModule
		// constructor does not use the context.
		return new SLSKitModule(context);
	}

	@Override
	public String getProvidingBundleId() {
		return Activator.ID;
	}

}
