/*
 * Holds the process-wide stock configuration manager, created lazily through the holder idiom on
 * the first call to manager(). Initialization runs once in a fixed order: create, post-init,
 * register with the bundle's extension registry, start extensions, then post-startup.
 */
package com.pelnelio.ide.internal.api.toolchain.core.stockConfigs;

import com.pelnelio.ide.internal.api.core.manager.SingletonAccessor;
import com.pelnelio.ide.internal.toolchain.core.Activator;
import com.pelnelio.ide.internal.toolchain.core.stockConfigs.StockConfigurationManager;

public class StockConfiguration {

    private StockConfiguration() {
    }

    private static class SingletonHolder {
        private static final StockConfigurationManager INSTANCE;

        static {
            INSTANCE = StockConfigurationManager.create();
            INSTANCE.postInit();
            Activator.extRegistry.add(INSTANCE);
            INSTANCE.getExtensionManager().startup();
            INSTANCE.postStartup();
        }
    }

    @SingletonAccessor
    public static IStockConfigurationManager manager() {
        return SingletonHolder.INSTANCE;
    }

}
