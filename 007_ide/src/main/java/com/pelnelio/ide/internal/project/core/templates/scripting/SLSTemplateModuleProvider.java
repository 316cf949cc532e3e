/*
 * Registers the "template" script module, builds an SLSTemplateModule for a given script engine
 * context, and reports this plugin's bundle as the provider.
 */
package com.pelnelio.ide.internal.project.core.templates.scripting;

import com.pelnelio.ide.internal.api.scripting.core.IScriptModule;
import com.pelnelio.ide.internal.api.scripting.core.IScriptModuleProvider;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.ide.internal.project.core.Activator;

public class SLSTemplateModuleProvider implements IScriptModuleProvider {

	@Override
	public String getName() {
		return "template"; //$NON-NLS-1$
	}

	@Override
	public IScriptModule getModule(ScriptEngineContext context) {
		// No instance is cached, so each call returns a new module bound to the given context.
		return new SLSTemplateModule(context);
	}

	@Override
	public String getProvidingBundleId() {
		return Activator.ID;
	}
}
