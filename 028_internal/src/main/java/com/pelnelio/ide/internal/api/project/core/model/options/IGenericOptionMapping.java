/*
 * Marker interface fixing IOptionMapping's outgoing option type to MGenericOption.
 */
package com.pelnelio.ide.internal.api.project.core.model.options;

import com.pelnelio.ide.internal.api.project.core.model.MGenericOption;

public interface IGenericOptionMapping extends
		IOptionMapping<MGenericOption>
{
}
