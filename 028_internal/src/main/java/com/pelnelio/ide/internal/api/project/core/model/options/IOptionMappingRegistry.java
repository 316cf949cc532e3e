package com.pelnelio.ide.internal.api.project.core.model.options;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.internal.api.project.core.model.MConvertedOption;

import java.util.Collection;

/**
 * IOptionMappingRegistry is the interface for the global Options registry to
 * which the option mappings are to be published.
 *
 * @param <OutgoingOption>
 *            the outgoing option type of the mappings in the registry
 * @param <IncomingMapping>
 *            the incoming option mapping type of the registry
 * @param <OutgoingMapping>
 *            the outgoing option mapping type of the registry
 */
public interface IOptionMappingRegistry<OutgoingOption extends MConvertedOption, IncomingMapping extends IOptionMapping<OutgoingOption>, OutgoingMapping extends IReverseOptionMapping<OutgoingOption>>
{
	/**
	 * Register the option mapping.
	 *
	 * @param mapping
	 *            the option mapping to register
	 */
	void registerOptionMapping( IncomingMapping mapping );

	/**
	 * Returns all mappings where the given option is the incoming option.
	 *
	 * @param specificOption
	 *            the external option for which the mappings are requested
	 * @return the array of mappings matching the specified option
	 */
	IncomingMapping[] findOptionMappings( IProperty specificOption );

	/**
	 * Find all reverse mappings for the given outgoing options.
	 *
	 * @param outgoingOptions
	 *            list of outgoing options
	 * @return the array of mappings matching the specified outgoing options
	 */
	OutgoingMapping[] findReverseOptionMappings(
			Collection<IProperty> outgoingOptions );

	/**
	 * @return a new mapping engine
	 */
	IOptionMappingEngine createOptionMappingEngine();
}
