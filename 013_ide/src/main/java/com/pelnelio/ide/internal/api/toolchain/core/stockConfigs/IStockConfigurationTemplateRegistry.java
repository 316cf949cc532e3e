/*
 * Registry of stock configuration descriptors that act as base templates, looked up by ID.
 */
package com.pelnelio.ide.internal.api.toolchain.core.stockConfigs;

import com.pelnelio.ide.internal.api.core.manager.IRegistry;

public interface IStockConfigurationTemplateRegistry extends
        IRegistry<IStockConfigurationDescriptor>
{

}
