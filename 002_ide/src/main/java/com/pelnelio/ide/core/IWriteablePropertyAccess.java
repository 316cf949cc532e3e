package com.pelnelio.ide.core;

import java.util.Map;

public interface IWriteablePropertyAccess extends IPropertyAccess {

    /**
     * Controls whether a warning is issued for unknown property keys.
     */
    void setWarnOnUnknownProperty(boolean warnOnUnknownProperty);

    /**
     * Set the contents of the property.
     *
     * @param propertyKey name or id of the property
     * @param value of the property
     * @exception IllegalArgumentException if the property is known and the value is not compatible with it
     * @exception UnsupportedOperationException if the map is unmodifiable
     */
    Object setValue(String propertyKey, Object value) throws IllegalArgumentException, UnsupportedOperationException;

    /**
     * Unset the contents of the property.
     * @param propertyKey name or id of the property
     */
    boolean unset(String propertyKey);

    /**
     * Copy property map but don't do any type checking.
     */
    void copyFrom(Map<String, String> values);

    /**
     * Copies the values of another access; the string-map overload skips type checking.
     */
    void copyFrom(IPropertyAccess pa);

    void clear();

    void copyInto(IWriteableDescriptor descriptor);

    /**
     * Sends an already built event to this access's listeners.
     */
    void fireEvent(IPropertyAccessListener.ValueChangedEvent event);

}
