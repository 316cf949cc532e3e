/*
 * Finds or creates converted-option model objects. Specific options are looked up in a settings
 * site's converted options, and generic options in a specific option's generic mappings. Both
 * match on tool id, taken from the property's parent, and on option id. The find methods return
 * the first match or null, while the findOrCreate methods append a new element when nothing
 * matches and then call updateFrom on the found or new one.
 */
package com.pelnelio.ide.internal.api.project.core.model.options;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IPropertyGroup;
import com.pelnelio.ide.internal.api.project.core.model.MConvertedOption;
import com.pelnelio.ide.internal.api.project.core.model.MGenericOption;
import com.pelnelio.ide.internal.api.project.core.model.MSettingsSite;
import com.pelnelio.ide.internal.api.project.core.model.MSpecificOption;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;
import com.pelnelio.ide.internal.api.project.core.model.impl.ProjectModelFactoryImpl;

public class ConvertedOptionsUtils
{
	public static MSpecificOption findSpecificOption(
			MSettingsSite settings,
			IProperty specificOption )
	{
		// Scanned in list order; entries that are not MSpecificOption are skipped even when their
		// ids match.
		for ( MConvertedOption cvt : settings.getConvertedOptions() )
		{
			if ( cvt instanceof MSpecificOption &&
					cvt.getToolId().equals(
							specificOption.getParent().getId() ) &&
					cvt.getOptionId().equals( specificOption.getId() ) )
			{
				return (MSpecificOption) cvt;
			}
		}
		return null;
	}

	public static MSpecificOption findOrCreateSpecificOption(
			MSettingsSite settings,
			IProperty property,
			Object value )
	{
		MSpecificOption spec = findSpecificOption( settings, property );
		if ( spec == null )
		{
			spec = ProjectModelFactory.eINSTANCE.createMSpecificOption();
			settings.getConvertedOptions().add( spec );
		}
		// updateFrom runs for both found and new options, so an existing entry also receives this
		// property and value.
		spec.updateFrom( property, value );
		return spec;
	}

	public static MGenericOption findGenericOption(
			MSpecificOption specificOption,
			IProperty genericOption )
	{
		for ( MGenericOption gen : specificOption.getGenericMappings() )
		{
			if ( gen.getToolId().equals(
					genericOption.getParent().getId() ) &&
					gen.getOptionId().equals( genericOption.getId() ) )
			{
				return gen;
			}
		}
		return null;
	}

	public static MGenericOption findOrCreateGenericOption(
			MSpecificOption spec,
			IProperty property )
	{
		MGenericOption generic = findGenericOption( spec, property );
		if ( generic == null )
		{
			generic = ProjectModelFactoryImpl.eINSTANCE.createMGenericOption();
			spec.getGenericMappings().add( generic );
		}
		// Generic options are updated with the property alone and a null value.
		generic.updateFrom( property, null );
		return generic;
	}
}
