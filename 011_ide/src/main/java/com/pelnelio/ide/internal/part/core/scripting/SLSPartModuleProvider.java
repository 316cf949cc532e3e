/*
 * Hands the scripting engine a part module under the name declared by ISLSPartModule, building a
 * new SLSPartModule for each engine context and naming this bundle as the provider.
 */
package com.pelnelio.ide.internal.part.core.scripting;

import com.pelnelio.ide.internal.api.scripting.core.IScriptModule;
import com.pelnelio.ide.internal.api.scripting.core.IScriptModuleProvider;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.ide.internal.part.core.Activator;
import com.pelnelio.ide.part.core.scripting.ISLSPartModule;

// --------------------------------------------------------------------------------------------------
// Class definition
// --------------------------------------------------------------------------------------------------
public class SLSPartModuleProvider implements IScriptModuleProvider {

	@Override
	public String getName() {
		return ISLSPartModule.NAME;
	}

	@Override
	public IScriptModule getModule(ScriptEngineContext context) {
		// Each call builds a new module, so no module instance is shared between engine contexts.
		return new SLSPartModule(context);
	}

	@Override
	public String getProvidingBundleId() {
		return Activator.ID;
	}

}
