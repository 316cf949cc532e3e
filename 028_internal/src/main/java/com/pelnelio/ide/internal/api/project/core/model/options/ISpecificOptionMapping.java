/*
 * Reverse mapping type whose outgoing options are MGenericOption, used by generic registries.
 */
package com.pelnelio.ide.internal.api.project.core.model.options;

import com.pelnelio.ide.internal.api.project.core.model.MGenericOption;

public interface ISpecificOptionMapping extends
		IReverseOptionMapping<MGenericOption>
{
}
