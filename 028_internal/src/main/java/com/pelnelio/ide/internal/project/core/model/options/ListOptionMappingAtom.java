package com.pelnelio.ide.internal.project.core.model.options;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.internal.api.core.PropertyConversionUtils;
import com.pelnelio.ide.internal.api.project.core.model.options.OptionMappingAtom;

import java.util.Collection;
import java.util.List;

/**
 * Atom for mapping a specific option to a generic option list.
 * <p>
 * Since the incoming and outgoing option -> option relationship is already
 * captured by the IGenericOptionMapping or ISpecificOptionMapping, this class
 * only tracks which generic option the mapping atom is associated with,
 * during generation it merges the result value into the existing list.
 */
public class ListOptionMappingAtom extends OptionMappingAtom {
	/**
	 * Construct a MappingAtom with an outgoing option.
	 * 
	 * @param outgoingOption
	 */
	public ListOptionMappingAtom(IProperty outgoingOption) {
		super(outgoingOption);
	}

	@Override
	public String toString() {
		return "ListOptionMappingAtom [outgoingOption=" + outgoingOption + "]";
	}

	/**
	 * Hash and equality use only the outgoing option, so all atoms feeding the same generic list
	 * are equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((outgoingOption == null) ? 0 : outgoingOption.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ListOptionMappingAtom other = (ListOptionMappingAtom) obj;
		if (outgoingOption == null) {
			if (other.outgoingOption != null)
				return false;
		} else if (!outgoingOption.equals(other.outgoingOption))
			return false;
		return true;
	}

	@Override
	public Object computeOutgoingValue(Object currentValue, IProperty incomingOption, Object incomingValue) {
		@SuppressWarnings("unchecked")
		List<Object> list = (List<Object>) currentValue;
		// The specific value is stringized and reparsed with the generic option's type, which must
		// yield a collection.
		String specValStr = PropertyConversionUtils.stringizeValue(incomingOption, incomingValue);
		Object genVal = PropertyConversionUtils.createValue(outgoingOption, specValStr);
		// A null conversion leaves the list unchanged.
		if (genVal != null) {
			list.addAll((Collection<Object>) genVal);
		}
		return list;
	}

	@Override
	public Object computeIncomingValue(Object currentValue, IProperty incomingOption) {
		// The whole current list is converted back, not only the entries this atom added.
		String genValStr = PropertyConversionUtils.stringizeValue(outgoingOption, currentValue);
		Object specVal = PropertyConversionUtils.createValue(incomingOption, genValStr);

		Collection<Object> list = (Collection<Object>) specVal;

		return list;
	}
}
