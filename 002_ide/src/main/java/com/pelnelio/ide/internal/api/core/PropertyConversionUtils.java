package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IType;

import java.util.List;

/**
 * Utilities for transforming between property values and their string serializations.
 */
public abstract class PropertyConversionUtils {
    /**
     * Abstract with a private constructor, so it only offers static helpers and is never
     * instantiated.
     */
    private PropertyConversionUtils() {
    }

    /**
     * Create a provider specific version of the value from the default value literal of the property.
     * 
     * @param property
     *            the property to get the literal from
     * @throws IllegalArgumentException
     *             if the stored string is not a valid value for this property
     * @throws UnsupportedOperationException
     *             if there is no way at the moment to convert values of the type
     * @return a new value of the type, converted from the stored data
     */
    public static Object createValue(IProperty property) throws IllegalArgumentException,
        UnsupportedOperationException {
        return createValue(property, property.getDefaultValueLiteral());
    }

    /**
     * Create a provider specific version of the value from the string between the given type as defined by the
     * property.
     * 
     * @param property
     *            the property to get the proper checks and conversion from
     * @param valueLiteral
     *            is the potential value of onw of the allowedValues
     * @throws IllegalArgumentException
     *             if the stored string is not a valid value for this property
     * @throws UnsupportedOperationException
     *             if there is no way at the moment to convert values of the requested type
     * @return a new value of the type, converted from the <i>valueLiteral</i>
     */
    public static Object createValue(final IProperty property, final String valueLiteral) {
        return createValue(property, valueLiteral, null);
    }

    /**
     * Create a provider specific version of the value from the string between the given type as defined by the
     * property.
     * 
     * @param property
     *            the property to get the proper checks and conversion from
     * @param valueLiteral
     *            is the potential value of onw of the allowedValues
     * @param ownerDescriptor
     *            the descriptor owning the property
     * @throws IllegalArgumentException
     *             if the stored string is not a valid value for this property
     * @throws UnsupportedOperationException
     *             if there is no way at the moment to convert values of the requested type
     * @return a new value of the type, converted from the <i>valueLiteral</i>
     */
    public static Object createValue(final IProperty property, String valueLiteral,
        final IDescriptor ownerDescriptor) throws IllegalArgumentException, UnsupportedOperationException {
        // A null property, or a property without a type, yields null instead of an exception.
        if (property == null) {
            return null;
        }

        IType type = property.getType();
        if (type == null) {
            return null;
        }

        // The literal falls back from the given one to the property default and then to the type
        // default. The result may still be null.
        if (valueLiteral == null) {
            valueLiteral = property.getDefaultValueLiteral();
            if (valueLiteral == null) {
                valueLiteral = type.getDefaultValueLiteral();
            }
        }

        // A registered converter takes precedence. If it returns null, conversion falls through to
        // the type-level conversion.
        IPropertyConverter converter = PropertyRegistry.INSTANCE.findPropertyConverter(property.getId(),
            ownerDescriptor);
        if (converter != null) {
            Object obj = converter.createFromString(property, valueLiteral, ownerDescriptor);
            if (obj != null) {
                return obj;
            }
        }

        return TypeConversionUtils.createValue(type, valueLiteral, ownerDescriptor);
    }

    /**
     * Stringize a value of a property.
     * 
     * @param property
     *            property containing both the type info needed for the conversion plus the object
     *            to convert
     * @param value
     *            to be converted, may be null
     * @return a string representation of the object
     * @throws IllegalArgumentException
     *             if the parameter does not have the form of the related type
     */
    public static String stringizeValue(IProperty property, Object value) throws IllegalArgumentException {
        return stringizeValue(property, value, null);
    }

    /**
     * Stringize a value of a property.
     * 
     * @param property
     *            property containing both the type info needed for the conversion plus the object
     * @param value
     *            to be converted, may be null
     * @param ownerDescriptor
     *            owner of the property
     * @return a string representation of the object
     * @throws IllegalArgumentException
     *             if the parameter does not have the form of the related type
     */
    public static String stringizeValue(IProperty property, Object value, IDescriptor ownerDescriptor)
        throws IllegalArgumentException {
        // Null stays null, and no enum validation is done.
        if (value == null) {
            return null;
        }

        String ret = null;
        IType type = property.getType();
        // Untyped properties use toString() and are checked only against the property's own
        // enumValues.
        if (type == null) {
            ret = value.toString();
        } else {
            // check that it is a support literal
            if (value instanceof String) {
                ret = value.toString();
                TypeConversionUtils.validateEnum(type, ret);
            } else {
                IPropertyConverter converter = PropertyRegistry.INSTANCE.findPropertyConverter(property.getId(),
                    ownerDescriptor);
                if (converter != null) {
                    // Converter output is checked against the property's enumValues and returned
                    // as is, skipping the type-level stringizer.
                    ret = converter.convertToString(property, value, ownerDescriptor);
                    validateEnum(property, ret);
                    return ret;
                }
            }
        }

        // ret is still null here only for a typed, non-String value that has no converter.
        if (ret == null) {
            ret = TypeConversionUtils.stringizeValue(property.getType(), value, ownerDescriptor);
        }
        validateEnum(property, ret);
        return ret;
    }

    /**
     * Checks a non-empty value against the enumeration values of the descriptor, if it has any.
     * 
     * @param desc
     *            descriptor holding the allowed values
     * @param value
     *            value to check
     * @throws IllegalArgumentException
     *             if the value is not one of the allowed values
     */
    public static void validateEnum(IDescriptor desc, String value) {
        // Null or empty values always pass, and an absent or empty enumValues list allows any
        // value.
        if (value != null && !value.isEmpty()) {
            @SuppressWarnings({ "unchecked" })
            List<String> enumValues = (List<String>) desc.getProperty("enumValues");
            if (enumValues != null && !enumValues.isEmpty()) {
                if (!enumValues.contains(value)) {
                    throw new IllegalArgumentException(new StringBuilder().append("invalid setting for ")
                        .append(desc).append(": ").append(value).append("; allowed values: ")
                        .append(TextUtils.catenateStrings(enumValues, ", ")).toString());
                }
            }
        }
    }

}
