/*
 * Supplies the "toolchain" script module to the scripting engine and reports the toolchain core
 * bundle as its provider.
 */
package com.pelnelio.ide.internal.toolchain.core.scripting;

import com.pelnelio.ide.internal.api.scripting.core.IScriptModule;
import com.pelnelio.ide.internal.api.scripting.core.IScriptModuleProvider;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.ide.internal.toolchain.core.Activator;

public class SLSToolchainModuleProvider
implements IScriptModuleProvider{

	@Override
	public String getName() {
		return "toolchain";
	}

	@Override
	public IScriptModule getModule(ScriptEngineContext context) {

		// A fresh module is built on every call, so no module state is shared between engine
		// contexts.
		return new SLSToolchainModule(context);
	}
	
	@Override
	public String getProvidingBundleId() {
		return Activator.ID;
	}
}
