/*
 * Maps an imported specific option straight to other specific options. Each outgoing property gets
 * a freshly made specific option that copies the imported value unchanged and links back to the
 * imported option.
 */
package com.pelnelio.ide.internal.project.core.model.options;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IPropertyGroup;
import com.pelnelio.ide.internal.api.project.core.model.EMappingStatus;
import com.pelnelio.ide.internal.api.project.core.model.MSpecificOption;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;
import com.pelnelio.ide.internal.api.project.core.model.options.IDirectOptionMapping;
import com.pelnelio.ide.internal.api.project.core.model.options.OptionMappingAtom;

import java.util.List;
import java.util.Map;

public class DirectOptionMapping extends BaseOptionMapping<MSpecificOption> implements
IDirectOptionMapping {


	public DirectOptionMapping(IProperty incomingOption,Object incomingValue,
			EMappingStatus status, Map<String, List<OptionMappingAtom>> incomingToOutgoingMap) {
		super(MSpecificOption.class, incomingOption, incomingValue, status, incomingToOutgoingMap);
	}

	@Override
	protected MSpecificOption createOutgoingOption(IProperty outgoingOption,
			MSpecificOption specific) {
		MSpecificOption spec = ProjectModelFactory.eINSTANCE.createMSpecificOption();
		// The outgoing property must have a parent group, because the parent's ID becomes the tool
		// ID.
		spec.setToolId(outgoingOption.getParent().getId());
		spec.setOptionId(outgoingOption.getId());
		spec.setValue(specific.getValue());
		// Keeps the source option reachable from the converted one.
		spec.setImportedOption(specific);
		
		return spec;
	}
	
}
