package com.pelnelio.ide.core;

import com.pelnelio.ide.internal.api.core.IPropertyMapper;

import java.util.Map;

/**
 * Property access provides the means to consult a map of key-value pairs for their values.
 */
@ScriptReferenced
public interface IPropertyAccess {

    /**
     * Ancestor consulted by getValue and getValueString when a key is not defined locally; null
     * means there is no further ancestor.
     */
    IPropertyAccess getParentAccess();
    IPropertyMapper<IProperty, IType> getMapper();
    /**
     * Registered listeners are notified through IPropertyAccessListener.valueChanged with a
     * ValueChangedEvent.
     */
    void addListener(IPropertyAccessListener listener);
    void removeListener(IPropertyAccessListener listener);

    /**
     * Check if the value is defined in this map
     * @param propertyKey name or id to check for
     */
    boolean isDefinedLocally(String propertyKey);

    /** @return a list of property names that are defined on this map */
    String[] getLocallyDefinedPropertyKeys();

    /**
     * Check if the property value is different from the default value.
     */
    boolean isValueNonDefault(String propertyKey);

    /** @return the keys of the properties with non-default values */
    String[] getNonDefaultPropertyKeys();

    /**
     * Return the value from the map walking the ascendants until a parent is found
     * with a definition.
     */
    Object getValue(String propertyKey);

    /**
     * Return the value defined in this map only.
     */
    Object getLocalValue(String propertyKey);

    /**
     * Return the value in literal form from the map walking the ascendants
     * until a parent is found with a definition.
     */
    String getValueString(String propertyKey);

    /**
     * Return the value in literal form defined in this map only.
     */
    String getLocalValueString(String propertyKey);

    /**
     * @return raw contents of the property access in string form
     */
    Map<String, String> getRawPropertyMap();

    /** @return if propertyAccess has the same properties as this */
    boolean equalsProperties(IPropertyAccess propertyAccess);

}
