/*
 * Listener for stock configuration registry and manager events that ignores both kinds, so a
 * subclass can override only the one it needs.
 */
package com.pelnelio.ide.internal.api.toolchain.core.stockConfigs;

import com.pelnelio.ide.internal.api.core.manager.IEvent;

public class BaseStockConfigurationManagerListener implements IStockConfigurationManagerListener {

    @Override
    public void registryEventFired(IEvent<IStockConfigurationDescriptor> event) {
    }
    
    @Override
    public void managerEventFired(IEvent<IStockConfiguration> event) {
    }
    
}
