package com.pelnelio.ide.internal.api.project.core.model.options;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.internal.api.project.core.model.MConvertedOption;
import com.pelnelio.ide.internal.api.project.core.model.MSpecificOption;

/**
 * IReverseOptionMapping maps a set of outgoing options back to an external
 * specific option.
 *
 * @param <OutgoingOption>
 *            the outgoing option (generic or specific) value type of the
 *            mapping
 */
public interface IReverseOptionMapping<OutgoingOption extends MConvertedOption>
{
	/**
	 * These are the options a caller gathers before calling mapToExternal.
	 */
	IProperty[] getOutgoingOptions();

	/**
	 * Combines the given outgoing option values into one external specific option.
	 */
	MSpecificOption mapToExternal( OutgoingOption[] outgoingOptions );
}
