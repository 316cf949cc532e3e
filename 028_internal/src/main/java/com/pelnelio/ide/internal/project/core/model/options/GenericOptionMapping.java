/*
 * Maps an imported specific option to generic options, one for each outgoing property, by
 * delegating creation to ConvertedOptionsUtils with the imported option and the target property.
 */
package com.pelnelio.ide.internal.project.core.model.options;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.internal.api.project.core.model.EMappingStatus;
import com.pelnelio.ide.internal.api.project.core.model.MGenericOption;
import com.pelnelio.ide.internal.api.project.core.model.MSpecificOption;
import com.pelnelio.ide.internal.api.project.core.model.options.ConvertedOptionsUtils;
import com.pelnelio.ide.internal.api.project.core.model.options.IGenericOptionMapping;
import com.pelnelio.ide.internal.api.project.core.model.options.OptionMappingAtom;

import java.util.List;
import java.util.Map;

public class GenericOptionMapping extends BaseOptionMapping<MGenericOption> implements
		IGenericOptionMapping {

	public GenericOptionMapping(IProperty incomingOption, Object incomingValue,
			EMappingStatus status,
			Map<String, List<OptionMappingAtom>> incomingToOutgoingMap) {
		super(MGenericOption.class, incomingOption, incomingValue, status,
				incomingToOutgoingMap);
	}

	@Override
	protected MGenericOption createOutgoingOption(IProperty outgoingOption,
			MSpecificOption specific) {
		// Unlike the direct mapping, no value or back link is set here; what the result holds is
		// left entirely to the helper.
		return ConvertedOptionsUtils.findOrCreateGenericOption(specific, outgoingOption);
	}
	
	
}
