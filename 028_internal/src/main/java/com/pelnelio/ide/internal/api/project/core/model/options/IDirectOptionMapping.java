/*
 * Marker interface fixing IOptionMapping's outgoing option type to MSpecificOption.
 */
package com.pelnelio.ide.internal.api.project.core.model.options;

import com.pelnelio.ide.internal.api.project.core.model.MSpecificOption;

public interface IDirectOptionMapping extends
		IOptionMapping<MSpecificOption>
{
}
