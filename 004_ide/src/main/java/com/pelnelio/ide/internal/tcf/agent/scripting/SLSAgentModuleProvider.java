/*
 * Supplies the "agent" script module, creating a new SLSAgentModule for each script engine context
 * and naming the bundle that provides it.
 */
package com.pelnelio.ide.internal.tcf.agent.scripting;

import com.pelnelio.ide.internal.api.scripting.core.IScriptModule;
import com.pelnelio.ide.internal.api.scripting.core.IScriptModuleProvider;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;

public class SLSAgentModuleProvider implements IScriptModuleProvider {

	@Override
	public String getName() {
		return "agent";
	}

	@Override
	public IScriptModule getModule(ScriptEngineContext context) {
		return new SLSAgentModule(context);
	}

	@Override
	public String getProvidingBundleId() {
		return "com.pelnelio.ide.tcf.agent";
	}
	
}
