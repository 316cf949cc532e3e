package com.pelnelio.ide.core;

/**
 * Interface is added to Descriptors that add a Version to their interface.
 */
public interface IVersionedDescriptor extends IDescriptor, IVersionable {

    /**
     * This method returns the Id of the Descriptor (the "versioned" or "full" ID).
     */
    @Override
    String getId();

    /**
     * This method returns the Unversioned Id of the Descriptor (the "unversioned" or "base" ID).
     */
    String getUnversionedId();

    /**
     * The version as shown to the user.
     */
    default String getVersionLabel() {
        return getVersionString();
    }

}
