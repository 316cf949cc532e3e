/*
 * Script module named "module", at version 0, that exposes the shared module manager to scripts
 * through the base manager module. SLSModuleModuleProvider creates one for each script engine
 * context.
 */
package com.pelnelio.ide.internal.project.core.scripting;

import com.pelnelio.ide.internal.api.project.core.modules.IModule;
import com.pelnelio.ide.internal.api.project.core.modules.IModuleDescriptor;
import com.pelnelio.ide.internal.api.project.core.modules.Module;
import com.pelnelio.ide.internal.api.scripting.core.BaseSLSManagerModule;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.ide.project.core.scripting.ISLSModuleModule;

/**
 * JS Module for the project module contributed model API. Uses the 
 * module manager.
 */
public class SLSModuleModule extends BaseSLSManagerModule<IModuleDescriptor, IModule> implements ISLSModuleModule {

	public SLSModuleModule(ScriptEngineContext context) {
		// The manager comes from Module.manager(), and "partCompatibility" is passed as the second
		// argument to the base class.
		super(Module.manager(), "partCompatibility");
	}

	public String getName() {
		return "module";
	}
	
	public int getVersion() {
		return 0;
	}
}
