/*
 * Registry of generic build options: groups are added and removed by id, and options are found by
 * group and option id.
 */
package com.pelnelio.ide.internal.api.project.core.model.options;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IPropertyGroup;

public interface IGenericBuildOptionsRegistry
{
	IPropertyGroup[] getAllOptionGroups();

	void registerOptionGroup( String id );

	void removeOptionGroup( String id );

	IProperty[] getAllOptions();

	IProperty findGenericOption( String groupId, String optionId );
}
