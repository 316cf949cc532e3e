/*
 * Script module provider registered under the name "project" for the project core bundle; each
 * call to getModule builds a new SLSProjectModule for the given engine context.
 */
package com.pelnelio.ide.internal.project.core.scripting;

import com.pelnelio.ide.internal.api.scripting.core.IScriptModule;
import com.pelnelio.ide.internal.api.scripting.core.IScriptModuleProvider;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.ide.internal.project.core.Activator;

/**
 * Provides the project script module
 */
public class SLSProjectModuleProvider implements IScriptModuleProvider {

	public String getName() {
		return "project";
	}

	public IScriptModule getModule(ScriptEngineContext context) {
		return new SLSProjectModule(context);
	}
	
	public String getProvidingBundleId() {
		return Activator.ID;
	}
}
