/*
 * Script-facing contract for the stock configuration module; SLSStockConfigsModule implements it
 * and returns NAME and VERSION from getName and getVersion, and the module provider uses NAME as
 * the name it registers under.
 */
package com.pelnelio.ide.toolchain.core.stockConfigs.scripting;

import com.pelnelio.ide.internal.api.scripting.core.ISLSManagerModuleBase;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfiguration;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;

public interface ISLSStockConfigsModule extends ISLSManagerModuleBase<IStockConfigurationDescriptor, IStockConfiguration>
{
	public static final String NAME = "stockConfig" ;
	public static final int VERSION = 0 ;
	
	public abstract boolean isCompatibleWithPart(Object stockConfig, Object part) ;
	
	public abstract boolean isCompatibleWithToolchain(Object stockConfig, Object toolchain) ;
	
}
