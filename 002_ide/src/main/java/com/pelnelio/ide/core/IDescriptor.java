package com.pelnelio.ide.core;

import com.pelnelio.ide.internal.api.core.IPropertyMapper;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Interface for manager managed objects
 */
public interface IDescriptor extends IDescribable, Comparable<IDescriptor>, ITypedAdaptable {

    /**
     * Get the registry associated with this descriptor. There is none unless the descriptor
     * is added to a registry
     */
    IRegistry<? extends IDescriptor> getRegistry();

    /**
     * The label for display.
     *
     * When no label is set, one is generated from the name: the part after the last dot
     * is split at underscores and at lower-to-upper case changes, and the words are capitalized.
     */
    String getLabel();

    /**
     * Property access is used to get property data
     */
    IPropertyAccess getPropertyAccess();

    /**
     * Mapper between property keys and their IProperty and IType definitions, as also exposed by
     * IPropertyAccess.getMapper.
     */
    IPropertyMapper<IProperty, IType> getPropertyMapper();

    /**
     * @param propertyKey The name or id of the property.
     * @return The value of the property.
     * @exception IllegalArgumentException If the property is not known.
     */
    Object getProperty(String propertyKey) throws IllegalArgumentException;

    /**
     * Same semantics as getProperty(String), with the given type.
     *
     * @param propertyKey The name or id of the property.
     * @param type The type of the property.
     * @return The value of the property.
     * @exception IllegalArgumentException If the property is not known.
     */
    Object getProperty(String propertyKey, IType type) throws IllegalArgumentException;

    /**
     * Gathers the values of a list property into a list.
     */
    <T> List<T> gatherListProperty(String propertyId);

    /**
     * Create a new copy of the descriptor. It will be a different object.
     */
    IDescriptor copy();

    boolean isHidden();
    boolean isBuiltin();

    /**
     * Declared to throw IOException when the path cannot be determined.
     */
    IPath getInstallationPath() throws IOException;
}
