/*
 * A stock configuration entity created from a stock configuration descriptor, whose toolchain
 * parent can be set after creation.
 */
package com.pelnelio.ide.internal.api.toolchain.core.stockConfigs;

import com.pelnelio.ide.core.IParentable;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;

public interface IStockConfiguration extends IDescriptorEntity<IStockConfigurationDescriptor>,
        IParentable<IToolchain>
{
    void setParent(IToolchain parent);      
}
