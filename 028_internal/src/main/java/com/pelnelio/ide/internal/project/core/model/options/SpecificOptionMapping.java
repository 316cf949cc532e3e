/*
 * Views a generic option mapping from the specific side. It reports the generic mapping's outgoing
 * options, fetched once at construction, as its own. Mapping a set of generic options back to a
 * specific option is delegated to the generic mapping's incoming conversion.
 */
package com.pelnelio.ide.internal.project.core.model.options;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.internal.api.project.core.model.MGenericOption;
import com.pelnelio.ide.internal.api.project.core.model.MSpecificOption;
import com.pelnelio.ide.internal.api.project.core.model.options.IGenericOptionMapping;
import com.pelnelio.ide.internal.api.project.core.model.options.ISpecificOptionMapping;

import java.util.Arrays;

/**
 *
 * Generic options converted to specific options.
 * This is an atom in the options mapping.
 *
 */
public class SpecificOptionMapping implements ISpecificOptionMapping {
	private IGenericOptionMapping genericMapping;
	/**
	 * Same array the generic mapping reported when this object was built, returned as is by
	 * getOutgoingOptions.
	 */
	private IProperty[] genericOptions;
	
	public SpecificOptionMapping(IGenericOptionMapping genericMapping) {
		this.genericMapping = genericMapping;
		this.genericOptions = genericMapping.getOutgoingOptions();
	}

	@Override
	public String toString() {
		return "SpecificOptionMapping [genericMapping=" + genericMapping
				+ ", genericOptions=" + Arrays.toString(genericOptions) + "]";
	}

	/*
	 * @see ISpecificOptionMapping#getOutgoingOptions()
	 */
	@Override
	public IProperty[] getOutgoingOptions() {
		return genericOptions;
	}

	
	/*
	 * @see ISpecificOptionMapping#mapToExternal(MGenericOption[])
	 */
	@Override
	public MSpecificOption mapToExternal(MGenericOption[] generics) {
		// The generic options are passed unchanged; the specific option built from them is
		// whatever the generic mapping produces.
		return genericMapping.mapToIncoming(generics);
	}
}
