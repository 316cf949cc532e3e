/*
 * Registry interface fixing the general registry to generic mappings producing MGenericOption.
 */
package com.pelnelio.ide.internal.api.project.core.model.options;

import com.pelnelio.ide.internal.api.project.core.model.MGenericOption;

public interface IGenericOptionMappingRegistry extends
		IOptionMappingRegistry<MGenericOption, IGenericOptionMapping, ISpecificOptionMapping>
{
}
