/*
 * Reverse mapping type whose outgoing options are MSpecificOption, used by direct registries.
 */
package com.pelnelio.ide.internal.api.project.core.model.options;

import com.pelnelio.ide.internal.api.project.core.model.MSpecificOption;

public interface IReverseDirectOptionMapping extends
		IReverseOptionMapping<MSpecificOption>
{
}
