/*
 * Concrete factory whose mappings are DirectOptionMapping objects with MSpecificOption outputs,
 * registered through a direct option mapping registry. It is built from a property or from a group
 * plus option id. The inherited builder calls collect atoms, and addTo ends in
 * registerOptionMapping here.
 */
package com.pelnelio.ide.internal.api.project.core.model.options;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IPropertyGroup;
import com.pelnelio.ide.internal.api.project.core.model.MSpecificOption;
import com.pelnelio.ide.internal.project.core.model.options.DirectOptionMapping;

public class DirectOptionMappingFactory extends
		BaseOptionMappingFactory<MSpecificOption, IDirectOptionMapping, IReverseDirectOptionMapping>
{
	public DirectOptionMappingFactory( IProperty specificOption )
	{
		super( specificOption );
	}

	public static DirectOptionMappingFactory with( IProperty specificOption )
	{
		return new DirectOptionMappingFactory( specificOption );
	}

	public static DirectOptionMappingFactory with( IPropertyGroup specificGroup,
			String specificOptionId )
	{
		// Fails fast with IllegalArgumentException when the group has no property with this id.
		IProperty specificOption = specificGroup.findProperty( specificOptionId );
		if ( specificOption == null )
		{
			throw new IllegalArgumentException( "no property " + specificOptionId + " in " + specificGroup );
		}
		return new DirectOptionMappingFactory( specificOption );
	}

	@Override
	protected BaseOptionMappingFactory<MSpecificOption, IDirectOptionMapping, IReverseDirectOptionMapping> doWith( IProperty _specificOption )
	{
		return new DirectOptionMappingFactory( _specificOption );
	}

	@Override
	protected void registerOptionMapping(
			IOptionMappingRegistry<?, ?, ?> registry,
			Object incomingValue )
	{
		// The registry must be an IDirectOptionMappingRegistry, or the cast throws
		// ClassCastException; the mapping is given the factory's own map reference.
		IDirectOptionMapping mapping = new DirectOptionMapping(
				incomingOption, incomingValue, status, incomingToOutgoingMap );
		( (IDirectOptionMappingRegistry) registry ).registerOptionMapping( mapping );
	}
}
