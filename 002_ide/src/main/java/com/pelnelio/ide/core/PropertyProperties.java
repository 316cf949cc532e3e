/*
 * Holds string constants: the property scope name and the keys for read-only, enum values and enum
 * labels.
 */
package com.pelnelio.ide.core;

public final class PropertyProperties {
    public static final String PROPERTY_SCOPE = "properties";
    public static final String READ_ONLY = "readOnly";

    public static final String ENUM_VALUES = "enumValues";
    public static final String ENUM_LABELS = "enumLabels";

    private PropertyProperties() {
    }
}
