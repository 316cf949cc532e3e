package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.core.IParentable;
import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.IToolOption;

import java.util.List;

/**
 * This interface represents the interface to a description of the build configuration. User-specific preferences
 * are stored in the user workspace metadata.
 */
public interface IBuildConfigurationDescriptor extends IWriteableDescriptor, ISelectableWriteableDescriptor, IParentable<IProjectDescriptor> {
    // This is the id of the build configuration specified by the user
    // It does not change as the user changes his selections.
    String getStockConfigurationId();
    
    /**
     * Extra options beyond the stock configuration. The abstract descriptor casts them from a
     * property without checking element types.
     */
    List<IToolOption> getAdditionalStockOptions();
}
