package com.pelnelio.ide.internal.api.toolchain.core.stockConfigs;

import com.pelnelio.ide.core.IParentable;
import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.core.ScriptReferenced;
import com.pelnelio.ide.internal.api.toolchain.core.IToolOption;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;

import java.util.List;

/**
 * Describes a stock configuration under a toolchain descriptor. Base template IDs are resolved
 * through the manager's template registry, and inherited options come before the descriptor's own.
 */
@ScriptReferenced
public interface IStockConfigurationDescriptor extends IWriteableDescriptor,
        IParentable<IToolchainDescriptor>
{
    void setParent(IToolchainDescriptor parent);

    /**
     * Get the ID of the base stock configuration that this configuration inherits from.
     */
	String getBaseTemplateId();
    
    /**
     * Set the ID of the base stock configuration that this configuration inherits from.
     */
	void setBaseTemplateId(String baseId);
	
	/** Returns the stock options of the stock config including any base stock config options. */
	List<IToolOption> getStockOptions(IStockConfigurationManager manager);

}
