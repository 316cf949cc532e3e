package com.pelnelio.ide.core;

import com.pelnelio.ide.internal.api.core.manager.IRegistry;

/**
 * Adds needed methods for setting Descriptor fields (id, name etc) and property values
 */
public interface IWriteableDescriptor extends IDescriptor {

    /** Set the associated registry */
    void setRegistry(IRegistry<? extends IDescriptor> registry);

    /**
     * Records the id of the bundle that supplies this descriptor.
     */
    void setProvidingBundleId(String providingBundleId);

    /**
     * In BaseDescriptor, setId and setName recapture the identity used by equals and hashCode.
     */
    void setId(String id);
    void setName(String name);
    void setLabel(String label);
    void setDescription(String description);

    /**
     * Narrows IDescriptor.getPropertyAccess to the writeable form so values can be set.
     */
    IWriteablePropertyAccess getPropertyAccess();

    /**
     * Set the contents of the property. Behaves like setValue of property access,
     * except that the type is not given.
     *
     * @param propertyKey
     * @param value
     * @exception IllegalArgumentException if the property is known and the value is not compatible with it
     * @exception UnsupportedOperationException if the map is unmodifiable
     */
    Object setProperty(String propertyKey, Object value) throws IllegalArgumentException;

    /**
     * Set the contents of the property. Behaves like setValue of property access.
     *
     * @param propertyKey
     * @param value
     * @param type
     * @exception IllegalArgumentException if the property is known and the value is not compatible with it
     * @exception UnsupportedOperationException if the map is unmodifiable
     */
    Object setProperty(String propertyKey, Object value, IType type) throws IllegalArgumentException;

}
