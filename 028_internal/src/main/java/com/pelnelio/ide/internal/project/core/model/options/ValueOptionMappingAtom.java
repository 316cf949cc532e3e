/*
 * Maps one option value to another in one of two modes. When a fixed outgoing value is set, the
 * atom always produces that value, and on the way back it only recognises an exact match. Without
 * a fixed value, values pass through their string form, with overridable hooks to rewrite the
 * string in each direction.
 */
package com.pelnelio.ide.internal.project.core.model.options;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.internal.api.core.PropertyConversionUtils;
import com.pelnelio.ide.internal.api.project.core.model.options.OptionMappingAtom;

/**
 * Atom for mapping a specific option with a given value.
 * <p>
 * Only handles exact matches.
 */
public class ValueOptionMappingAtom extends OptionMappingAtom {
	/**
	 * Non-null selects fixed-value mode; null selects string conversion mode.
	 */
	Object outgoingValue;
	
	/**
	 * Construct a MappingAtom with an outgoing option and value.
	 * 
	 * @param outgoingOption
	 * @param outgoingValue
	 */
	public ValueOptionMappingAtom(IProperty outgoingOption, Object outgoingValue) {
		super(outgoingOption);
		this.outgoingValue = outgoingValue;
	}

	@Override
	public String toString() {
		return "ValueOptionMappingAtom [outgoingOption=" + outgoingOption
				+ ", outgoingValue=" + outgoingValue + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((outgoingOption == null) ? 0 : outgoingOption.hashCode());
		// Includes the value so that hashing agrees with equals, which compares both the option
		// and the value.
		result = prime * result + ((outgoingValue == null) ? 0 : outgoingValue.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so a VariableValueOptionMappingAtom never equals a plain
		// ValueOptionMappingAtom, even with the same option and value.
		if (getClass() != obj.getClass())
			return false;
		ValueOptionMappingAtom other = (ValueOptionMappingAtom) obj;
		if (outgoingOption == null) {
			if (other.outgoingOption != null)
				return false;
		} else if (!outgoingOption.equals(other.outgoingOption))
			return false;
		if (outgoingValue == null) {
			if (other.outgoingValue != null)
				return false;
		} else if (!outgoingValue.equals(other.outgoingValue))
			return false;
		return true;
	}



	@Override
	public Object computeOutgoingValue(Object currentValue, IProperty incomingOption, Object incomingValue) {
		if (outgoingValue != null) {
			return outgoingValue;
		} else {
			// The incoming value is turned into a string, passed through convertOutgoingString,
			// then parsed into the outgoing option's type.
			String specValStr = PropertyConversionUtils.stringizeValue(incomingOption, incomingValue);
			return PropertyConversionUtils.createValue(outgoingOption, convertOutgoingString(specValStr));
		}
	}

	/**
	 * Identity here; subclasses override these two hooks to rewrite strings in each direction.
	 */
	protected String convertOutgoingString(String specValStr) {
		return specValStr;
	}

	protected String convertIncomingString(String genValStr) {
		return genValStr;
	}

	@Override
	public Object computeIncomingValue(Object currentValue, IProperty incomingOption) {
		if (outgoingValue != null) {
			if (outgoingValue.equals(currentValue)) {
				// A match returns a marker string rather than a real incoming value; any other
				// current value, including null, yields null.
				return "<<any value>>";
			} else {
				return null;
			}
		} else {
			String genValStr = PropertyConversionUtils.stringizeValue(outgoingOption, currentValue);
			return  PropertyConversionUtils.createValue(incomingOption, convertIncomingString(genValStr));
		}
	}
}
