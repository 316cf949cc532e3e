package com.pelnelio.ide.internal.api.project.core.model.options;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.internal.api.project.core.model.MConvertedOption;
import com.pelnelio.ide.internal.api.project.core.model.MSpecificOption;

/**
 * IOptionMapping is the interface for the global OptionMapping map. It defines
 * the mapping of one external option to one or more outgoing options.
 *
 * @param <OutgoingOption>
 *            the outgoing option (generic or specific) value type of the
 *            mapping
 */
public interface IOptionMapping<OutgoingOption extends MConvertedOption>
{
	/**
	 * Wildcard value that stands for any option value.
	 */
	public static final String ANY_VALUE = "<<any value>>";

	/**
	 * The external option whose value this mapping converts. Each registered mapping serves one
	 * incoming value, or all values when none was set.
	 */
	IProperty getIncomingOption();

	/**
	 * One incoming option may feed several outgoing options, each reached through its own atom.
	 */
	IProperty[] getOutgoingOptions();

	/**
	 * Converts a specific option to outgoing option values, based on the
	 * mapping information given at mapping creation and the value of the
	 * specific option.
	 *
	 * @param options the specific option to convert
	 * @return outgoing options (class is that of OutgoingOption generic
	 *         parameter)
	 * @throws IllegalStateException
	 */
	OutgoingOption[] mapToOutgoing( MSpecificOption options )
			throws IllegalStateException;

	/**
	 * Converts the outgoing options back into a specific option, based on the
	 * mapping information given at mapping creation and the values of the
	 * outgoing options.
	 *
	 * @param outgoingOptions
	 *            the outgoing options to convert back
	 * @return specific option
	 */
	MSpecificOption mapToIncoming( OutgoingOption[] outgoingOptions );
}
