/*
 * Presents a direct option mapping in the reverse direction. The option list is taken from the
 * direct mapping at construction. Mapping back to the external side delegates to the direct
 * mapping's incoming conversion.
 */
package com.pelnelio.ide.internal.project.core.model.options;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.internal.api.project.core.model.MSpecificOption;
import com.pelnelio.ide.internal.api.project.core.model.options.IDirectOptionMapping;
import com.pelnelio.ide.internal.api.project.core.model.options.IReverseDirectOptionMapping;

import java.util.Arrays;

public class ReverseDirectOptionMapping implements IReverseDirectOptionMapping {
	private IDirectOptionMapping directMapping;
	/**
	 * Fetched once in the constructor rather than on each call to getOutgoingOptions.
	 */
	private IProperty[] specificOptions;

	public ReverseDirectOptionMapping(IDirectOptionMapping directMapping) {
		this.directMapping = directMapping;
		this.specificOptions = directMapping.getOutgoingOptions();
	}
	
	@Override
	public String toString() {
		return "ReverseDirectOptionMapping [directMapping=" + directMapping
				+ ", specificOptions=" + Arrays.toString(specificOptions) + "]";
	}
	
	/*
	 * @see IReverseDirectOptionMapping#getOutgoingOptions()
	 */
	@Override
	public IProperty[] getOutgoingOptions() {
		return specificOptions;
	}	

	/*
	 * @see IReverseDirectOptionMapping#mapToExternal(MSpecificOption[])
	 */
	@Override
	public MSpecificOption mapToExternal(MSpecificOption[] outgone) {
		// Reversing needs no logic of its own: it is the direct mapping's incoming mapping applied
		// to the given options.
		return directMapping.mapToIncoming(outgone);
	}
}
