/*
 * Hands the scripting engine a new platform module on each getModule call and names the providing
 * bundle.
 */
package com.pelnelio.ide.internal.platform.core.scripting;

import com.pelnelio.ide.internal.api.scripting.core.IScriptModule;
import com.pelnelio.ide.internal.api.scripting.core.IScriptModuleProvider;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.ide.internal.platform.core.Activator;

public class SLSPlatformModuleProvider implements IScriptModuleProvider {

	@Override
	public String getName() {
		return "platform"; //$NON-NLS-1$
	}
	
	@Override
	public IScriptModule getModule(ScriptEngineContext context) {
		return new SLSPlatformModule(context);
	}

	@Override
	public String getProvidingBundleId() {
		// Read at call time, so once the bundle has started this is its symbolic name rather than
		// the default.
		return Activator.ID;
	}

}
