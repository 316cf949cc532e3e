package com.pelnelio.ide.internal.api.project.core;

/**
 * A selectable descriptor is one which can have a kit, part, sdk and toolchain assigned to it.
 *
 */
public interface ISelectableWriteableDescriptor extends ISelectableDescriptor {

    /**
     * Sets the kit id.
     * 
     * @param kit
     */
    void setKitId(String kit);

    /**
     * Sets the part id.
     * 
     * @param part
     *             the part for which the descriptor is compatible.
     */
    void setPartId(String part);

    /**
     * Sets the toolchain id.
     * 
     * @param toolchain
     */
    void setToolchainId(String toolchain);

    /**
     * Sets the SDK id
     * 
     * @param sdk
     */
    void setSdkId(String sdk);

}
