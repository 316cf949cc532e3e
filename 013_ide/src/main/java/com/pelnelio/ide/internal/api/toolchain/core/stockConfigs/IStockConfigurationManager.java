/*
 * Manages stock configuration descriptors and entities. Lookups are filtered by toolchain ID and
 * optionally by feature IDs. A default initial configuration is kept for each architecture family,
 * and the template registry lets descriptors resolve their base templates.
 */
package com.pelnelio.ide.internal.api.toolchain.core.stockConfigs;

import com.pelnelio.ide.internal.api.core.manager.IManager;

public interface IStockConfigurationManager extends
        IManager<IStockConfigurationDescriptor, IStockConfiguration>
{
    public IStockConfigurationDescriptor[] getStockConfigurationDescriptors(
            String toolChainId);
    
    public IStockConfigurationDescriptor[] getStockConfigurationDescriptorsFor(String toolChainId, String... featureIds);

    public IStockConfiguration[] getStockConfigurations(String toolChainId);

    public void setDefaultInitialConfiguration(String architectureFamily, IStockConfigurationDescriptor descriptor);
    
    public IStockConfigurationDescriptor getDefaultInitialConfiguration(String architectureFamily);
    
    public IStockConfigurationTemplateRegistry getTemplateRegistry();
}
