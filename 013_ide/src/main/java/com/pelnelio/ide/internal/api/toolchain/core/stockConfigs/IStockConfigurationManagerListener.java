/*
 * Listener type for stock configuration descriptor registry events and stock configuration manager
 * events.
 */
package com.pelnelio.ide.internal.api.toolchain.core.stockConfigs;

import com.pelnelio.ide.internal.api.core.manager.IManagerListener;

public interface IStockConfigurationManagerListener extends IManagerListener<IStockConfigurationDescriptor, IStockConfiguration> {

}
