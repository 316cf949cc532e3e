package com.pelnelio.ide.core;

import java.util.List;

/**
 * Interface for objects that contain a name and value pair where the value has a type
 */
public interface IProperty extends IDescriptor, IParentable<IPropertyGroup>, ITypedAdaptable {

    /**
     * The value type; IType offers the same default and enum accessors at type level.
     */
    IType getType();

    /**
     * Returns a default value *as string* regardless of the type, for display and such
     */
    String getDefaultValueLiteral();

    /**
     * Returns a default value *as object* of the correct type, for use in coding
     */
    Object getDefaultValue();

    boolean isReadOnly();

    boolean isEnum();

    List<String> getEnumValues();

    List<String> getEnumLabels();

}
