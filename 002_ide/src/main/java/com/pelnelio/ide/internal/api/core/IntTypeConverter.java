package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IType;

/**
 *  IntTypeConverter a type converter for the intType type.
 *  The intType is driven through a type converter so that
 *  intType has a string representation that can be shown
 *  to the user like hex or decimal. It also inherently
 *  has range checking so that a value entered by the user
 *  cannot be out of range, and an IllegalArgumentException
 *  will be thrown when attempting to convert the string representation
 *  of the value from the *.properties file, which may have 
 *  been edited by the user into an out-of-range value.
 */
public class IntTypeConverter implements ITypeConverter {

	@Override public Object createFromString(IType type, String value, IDescriptor context) throws IllegalArgumentException {
		try {
			// The prefix check ignores case, so "0X" also matches. Empty input and a bare "0x"
			// both end in IllegalArgumentException.
			if (value.toLowerCase().startsWith("0x")) {
				value = value.substring(2);
				long val = Long.parseLong(value, 16);
				// A value that fits in an int is returned as Integer, e.g. "0x7fffffff" gives
				// 2147483647.
				if ((int)val == val) return (int) val;
				// Unsigned 32-bit hex values come back as Long, e.g. "0x80000000" gives
				// 2147483648L, so callers must handle both Integer and Long.
				if ((val >= Integer.MIN_VALUE) && (val < 0x100000000l)) return val;
				throw new IllegalArgumentException("value does not fit in 32 bits: " + val);
			} else {
				long val = Long.parseLong(value, 10);
				if ((int)val == val) return (int) val;
				// Decimal input accepts the range -2147483648 to 4294967295. For example,
				// "4294967296" is rejected.
				if ((val < Integer.MIN_VALUE) || (val >= 0x100000000l))
					throw new IllegalArgumentException("value does not fit in 32 bits: " + val);
				return val;
			}			
		} catch (NumberFormatException x) {
			// Parse errors are wrapped so callers only need to catch IllegalArgumentException.
			throw new IllegalArgumentException(x);
		}
	}
	
	@Override public String convertToString(IType type, Object value, IDescriptor context)
			throws IllegalArgumentException {
		return TypeConversionUtils.stringizeValue(type, value, null);
	}

}
