package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IType;

/**
 * Convenience utility to parse hex 32-bit unsigned ints in text.
 * 
 * This class is used for registering types for type conversions.
 */
public class UintHexTypeConverter implements ITypeConverter {

	public UintHexTypeConverter() {
		// stateless, just a convenience
	}

	/**
	 * Accepts an optional "0x". Values fitting int return Integer, up to FFFFFFFF return Long,
	 * e.g. "FFFFFFFF" gives 4294967295L; larger values or bad text throw IllegalArgumentException.
	 */
	@Override
	public Object createFromString(IType type, String value, IDescriptor context) throws IllegalArgumentException {
		if (value.startsWith("0x") || value.startsWith("0X"))
			value = value.substring(2);
		try {
			long val = Long.parseLong(value, 16);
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
		// No "0x" prefix is written; an Integer -1 prints as "-1".
		return Long.toString(((Number) value).longValue(), 16).toUpperCase();
	}
}
