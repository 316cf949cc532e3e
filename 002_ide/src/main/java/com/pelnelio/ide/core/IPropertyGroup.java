package com.pelnelio.ide.core;

/**
 * Interface for objects that contain properties
 */
public interface IPropertyGroup extends IDescriptor, IParentable<IPropertyGroup> {

    /**
     * Properties held directly; those of included groups are reached through
     * getIncludedPropertyGroups.
     */
    IProperty[] getProperties();

    /**
     * Gives the IProperty that has the given ID
     * @param id
     * @return A possibly null property object
     */
    IProperty findProperty(String id);

    /**
     * Direct property groups contain their own properties
     */
    IPropertyGroup[] getPropertyGroups();

    /**
     * Included property groups contain properties by reference
     */
    IPropertyGroup[] getIncludedPropertyGroups();

}
