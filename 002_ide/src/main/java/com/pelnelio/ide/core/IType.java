package com.pelnelio.ide.core;

import java.util.List;

/**
 * Interface for the type of a property value
 */
public interface IType extends IDescriptor {

    /**
     * Returns a default value *as string* regardless of the type, for display and such
     */
    String getDefaultValueLiteral();

    /**
     * Returns a default value *as object* of the correct type, for use in coding
     */
    Object getDefaultValue();

    /**
     * TypeProperties holds the key names enumValues and enumLabels for enum data at type level.
     */
    boolean isEnum();

    List<String> getEnumValues();

    List<String> getEnumLabels();

    /**
     * @return true if value can be assigned to properties of this type
     */
    boolean isCompatibleWith(Object propertyValue);

}
