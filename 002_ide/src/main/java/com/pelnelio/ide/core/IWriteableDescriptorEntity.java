package com.pelnelio.ide.core;

import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.core.manager.IManager;

/**
 * Writeable form of a descriptor entity managed by an IManager.
 */
public interface IWriteableDescriptorEntity<Descriptor extends IDescriptor> extends IDescriptorEntity<Descriptor> {

    /** Set the associated manager */
    void setManager(IManager<Descriptor,? extends IDescriptorEntity<Descriptor>> manager);

    /**
     * Records the id of the bundle that supplies this entity.
     */
    void setProvidingBundleId(String providingBundleId);

    /**
     * @see IWriteableDescriptor
     */
    void setName(String name);
    /**
     * There is no setId here, so an entity's id cannot be changed through this interface.
     */
    void setLabel(String label);
    void setDescription(String description);

    /**
     * Narrowed to the writeable property access.
     */
    IWriteablePropertyAccess getPropertyAccess();

    /** @see IWriteableDescriptor  */
    Object setProperty(String propertyId, Object value) throws IllegalArgumentException;
    /** @see IWriteableDescriptor  */
    Object setProperty(String propertyId, Object value, IType type) throws IllegalArgumentException;

}
