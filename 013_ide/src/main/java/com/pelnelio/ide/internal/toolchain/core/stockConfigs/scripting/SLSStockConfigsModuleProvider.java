/*
 * Makes the stock configuration script module available under ISLSStockConfigsModule.NAME for this
 * bundle's id. getModule builds a new SLSStockConfigsModule on every call, so modules obtained for
 * different engine contexts are never shared.
 */
package com.pelnelio.ide.internal.toolchain.core.stockConfigs.scripting;

import com.pelnelio.ide.internal.api.scripting.core.IScriptModule;
import com.pelnelio.ide.internal.api.scripting.core.IScriptModuleProvider;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.ide.internal.toolchain.core.Activator;
import com.pelnelio.ide.toolchain.core.stockConfigs.scripting.ISLSStockConfigsModule;

public class SLSStockConfigsModuleProvider implements IScriptModuleProvider
{
	public SLSStockConfigsModuleProvider()
	{
	}

	public String getName()
	{
		return ISLSStockConfigsModule.NAME ;
	}

	public IScriptModule getModule(ScriptEngineContext engineContext)
	{
		return new SLSStockConfigsModule(engineContext) ;
	}

	public String getProvidingBundleId()
	{
		return Activator.ID;
	}

}
