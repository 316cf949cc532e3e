package com.pelnelio.ide.core;

import org.osgi.framework.Version;

/**
 * setId takes the full, versioned id; setUnversionedId sets the base id separately.
 */
public interface IWriteableVersionedDescriptor extends IWriteableDescriptor, IVersionedDescriptor {

    /**
     * @param unversionedId The ID without version tags.
     */
    void setUnversionedId(String unversionedId);

    /**
     * Set the ID of the descriptor.
     */
    @Override
    void setId(String id);

    /**
     * Set the version of the descriptor from a string.
     */
    void setVersion(String version);

    /**
     * Set the version of the descriptor.
     */
    void setVersion(Version version);

}
