/*
 * Registry interface fixing the general registry to direct mappings producing MSpecificOption.
 */
package com.pelnelio.ide.internal.api.project.core.model.options;

import com.pelnelio.ide.internal.api.project.core.model.MSpecificOption;

public interface IDirectOptionMappingRegistry extends
		IOptionMappingRegistry<MSpecificOption, IDirectOptionMapping, IReverseDirectOptionMapping>
{
}
