package com.pelnelio.ide.internal.api.toolchain.core.adapters;

import com.pelnelio.ide.internal.api.project.core.model.MSpecificOption;
import com.pelnelio.ide.internal.api.project.core.model.MToolOption;
import com.pelnelio.ide.internal.api.project.core.model.options.IGenericOptionMappingRegistry;
import com.pelnelio.ide.internal.api.project.core.model.options.OptionMappingRegistryFactory;

/**
 * Default adapter for toolchains that need no option translation. Every hook leaves options
 * unchanged, and the registry it returns is the factory's generic one.
 */
public class BaseToolchainOptionAdapter implements IToolchainOptionAdapter {

    private IGenericOptionMappingRegistry registry;
    
    /** 
     * Returns a no-op implementation for the generic option mapping registry. 
     * This implementation does not know anything about specific options as 
     * defined by a toolchain's tools and therefore all options are simply 
     * left alone. Subclasses for specific toolchains should override this 
     * method to return their own implementation of the registry.
     * 
     * @return the generic option mapping registry.
     */
    @Override
    public IGenericOptionMappingRegistry getGenericOptionMappingRegistry() {
        // Created on the first request and then reused, so every caller of one adapter instance
        // shares a single registry.
        if (registry == null) {
            registry = OptionMappingRegistryFactory.INSTANCE.createGenericOptionMappingRegistry();
        }
        return registry;
    }

	/**
	 * Try to migrate an option from a previous descriptor version to use in the current toolchain.
	 * This does not mutate the option itself, but returns a new sanitized copy to use,
	 * or null if nothing was sanitized.
	 * 
	 * @param option the official value option from a previous descriptor version
	 * @return a migrated version of that previous option if any useful migration happened.
	 */
    @Override
	public MSpecificOption tryMigrateOption(MSpecificOption option) {
    	// Null tells the caller that no migration happened, so the previous option stays in use as
    	// it is.
    	return null;
    }
    
	// Default empty implementation that does nothing
    @Override
	public void simplifyToolOption(MToolOption option) {}

    /**
     * No-op counterpart of simplifyToolOption, so an option passed through both comes back
     * unchanged.
     */
    @Override
	public void expandToolOption(MToolOption option) {}
    
}
