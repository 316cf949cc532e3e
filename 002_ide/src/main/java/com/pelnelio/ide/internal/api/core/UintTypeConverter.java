package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IType;

/**
 * Convenience utility to parse 32-bit unsigned ints in text.
 * 
 * This class is used for registering types for type conversions.
 */
public class UintTypeConverter implements ITypeConverter {

	public UintTypeConverter() {
		// stateless, just a convenience
	}

	/**
	 * Integer when it fits in int, Long for 2^31 up to 2^32-1, e.g. "3000000000"; values outside
	 * -2^31..2^32-1 and non-numeric text throw IllegalArgumentException.
	 */
	@Override
	public Object createFromString(IType type, String value, IDescriptor context) throws IllegalArgumentException {
		try {
			long val = Long.parseLong(value);
			if ((int) val == val)
				return (int) val;
			if (val >= -(1L << 31) && val < (1L << 32))
				return val;
			throw new IllegalArgumentException("value does not fit in 32 bits: " + val);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public String convertToString(IType type, Object value, IDescriptor context) throws IllegalArgumentException {
		return value.toString();
	}
}
