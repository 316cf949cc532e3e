/*
 * Gives scripts access to stock configurations through the manager returned by
 * StockConfiguration.manager(), with "partCompatibility" passed to the base module. Both checks
 * read a Compatibility from a property of the stock configuration's descriptor and test the other
 * object's string form against it: parts are tested against "partCompatibility", and toolchains
 * against "toolchainCompatibility", the property StockConfigurationTemplateRegistry copies from
 * each template element.
 */
package com.pelnelio.ide.internal.toolchain.core.stockConfigs.scripting;

import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.scripting.core.BaseSLSManagerModule;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfiguration;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.StockConfiguration;
import com.pelnelio.ide.toolchain.core.stockConfigs.scripting.ISLSStockConfigsModule;

public class SLSStockConfigsModule extends BaseSLSManagerModule<IStockConfigurationDescriptor, IStockConfiguration> implements ISLSStockConfigsModule
{

	public SLSStockConfigsModule(ScriptEngineContext engineContext)
	{
		super(StockConfiguration.manager(), "partCompatibility");
	}

	/**
	 * Returns the interface's NAME, "stockConfig", the same name the provider registers the module
	 * under.
	 */
	public String getName()
	{
		return NAME;
	}

	public int getVersion()
	{
		return VERSION;
	}

	@Override
	public boolean isCompatibleWithPart(Object stockConfig, Object part)
	{
		return Compatibility.fromProperty(formatToDescriptor(stockConfig), "partCompatibility").isCompatibleWith(formatDescriptorToString(part)) ;
	}

	@Override
	public boolean isCompatibleWithToolchain(Object stockConfig, Object toolchain)
	{
		return Compatibility.fromProperty(formatToDescriptor(stockConfig), "toolchainCompatibility").isCompatibleWith(formatDescriptorToString(toolchain)) ;
	}
		
}
