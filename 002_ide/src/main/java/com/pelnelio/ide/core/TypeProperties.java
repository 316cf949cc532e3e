/*
 * String constants naming the type property scope and its enum value and label keys.
 */
package com.pelnelio.ide.core;

public final class TypeProperties {
    public static final String PROPERTY_SCOPE = "type";

    public static final String ENUM_VALUES = "enumValues";
    public static final String ENUM_LABELS = "enumLabels";

    private TypeProperties() {
    }
}
