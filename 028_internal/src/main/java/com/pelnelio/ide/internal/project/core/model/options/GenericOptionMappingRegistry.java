/*
 * Binds the base registry to generic mappings. Every registered generic mapping gets a
 * SpecificOptionMapping as its reverse, and engines created here are
 * GenericSpecificOptionMappingEngine instances over this registry.
 */
package com.pelnelio.ide.internal.project.core.model.options;

import com.pelnelio.ide.internal.api.project.core.model.MGenericOption;
import com.pelnelio.ide.internal.api.project.core.model.options.IGenericOptionMapping;
import com.pelnelio.ide.internal.api.project.core.model.options.IGenericOptionMappingRegistry;
import com.pelnelio.ide.internal.api.project.core.model.options.IOptionMappingEngine;
import com.pelnelio.ide.internal.api.project.core.model.options.ISpecificOptionMapping;

public class GenericOptionMappingRegistry
		extends
		BaseOptionMappingRegistry<MGenericOption, IGenericOptionMapping, ISpecificOptionMapping>
		implements
			IGenericOptionMappingRegistry {

	public GenericOptionMappingRegistry() {
		super(IGenericOptionMapping.class, ISpecificOptionMapping.class);
	}

	
	@Override
	protected ISpecificOptionMapping createOutgoingMapping(
			IGenericOptionMapping mapping) {
		// The base class calls this once per registration, so the reverse list grows in step with
		// the incoming mappings.
		return new SpecificOptionMapping(mapping);
	}


	@Override
	public IOptionMappingEngine createOptionMappingEngine() {
		return new GenericSpecificOptionMappingEngine(this);
	}

}
