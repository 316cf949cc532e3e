/*
 * Concrete factory producing GenericOptionMapping objects with MGenericOption outputs, registered
 * through a generic option mapping registry. Its constructor is protected, so callers start with a
 * static with method, use the inherited builder calls, then call addTo.
 */
package com.pelnelio.ide.internal.api.project.core.model.options;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IPropertyGroup;
import com.pelnelio.ide.internal.api.project.core.model.MGenericOption;
import com.pelnelio.ide.internal.project.core.model.options.GenericOptionMapping;

public class GenericOptionMappingFactory extends
		BaseOptionMappingFactory<MGenericOption, IGenericOptionMapping, ISpecificOptionMapping>
{
	protected GenericOptionMappingFactory( IProperty specificOption )
	{
		super( specificOption );
	}

	@Override
	protected BaseOptionMappingFactory<MGenericOption, IGenericOptionMapping, ISpecificOptionMapping> doWith( IProperty _specificOption )
	{
		return new GenericOptionMappingFactory( _specificOption );
	}

	public static GenericOptionMappingFactory with( IProperty specificOption )
	{
		return new GenericOptionMappingFactory( specificOption );
	}

	public static GenericOptionMappingFactory with( IPropertyGroup specificGroup,
			String specificOptionId )
	{
		// A null group is reported together with the option id instead of failing inside
		// findProperty.
		if ( specificGroup == null )
		{
			throw new IllegalArgumentException( "no group for " + specificOptionId );
		}
		IProperty specificOption = specificGroup.findProperty( specificOptionId );
		if ( specificOption == null )
		{
			throw new IllegalArgumentException( "no property " + specificOptionId + " in " + specificGroup );
		}
		return new GenericOptionMappingFactory( specificOption );
	}

	@Override
	protected void registerOptionMapping(
			IOptionMappingRegistry<?, ?, ?> registry,
			Object incomingValue )
	{
		// The registry must be an IGenericOptionMappingRegistry, or the cast throws
		// ClassCastException; the mapping is given the factory's own map reference.
		IGenericOptionMapping mapping = new GenericOptionMapping(
				incomingOption, incomingValue, status, incomingToOutgoingMap );
		( (IGenericOptionMappingRegistry) registry ).registerOptionMapping( mapping );
	}
}
