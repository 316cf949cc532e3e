/*
 * Script module provider registered under the name "module" for the project core bundle; each call
 * to getModule builds a new SLSModuleModule for the given engine context.
 */
package com.pelnelio.ide.internal.project.core.scripting;

import com.pelnelio.ide.internal.api.scripting.core.IScriptModule;
import com.pelnelio.ide.internal.api.scripting.core.IScriptModuleProvider;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.ide.internal.project.core.Activator;

/**
 * Provides the module script module
 */
public class SLSModuleModuleProvider implements IScriptModuleProvider {

	public String getName() {
		return "module";
	}

	public IScriptModule getModule(ScriptEngineContext context) {
		return new SLSModuleModule(context);
	}
	
	public String getProvidingBundleId() {
		return Activator.ID;
	}
}
