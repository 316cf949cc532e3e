/*
 * Binds the base registry to direct mappings. Each registered mapping gets a
 * ReverseDirectOptionMapping built from it, and the engine created here is a
 * DirectOptionMappingEngine over this registry.
 */
package com.pelnelio.ide.internal.project.core.model.options;

import com.pelnelio.ide.internal.api.project.core.model.MSpecificOption;
import com.pelnelio.ide.internal.api.project.core.model.options.IDirectOptionMapping;
import com.pelnelio.ide.internal.api.project.core.model.options.IDirectOptionMappingRegistry;
import com.pelnelio.ide.internal.api.project.core.model.options.IOptionMappingEngine;
import com.pelnelio.ide.internal.api.project.core.model.options.IReverseDirectOptionMapping;

public class DirectOptionMappingRegistry
		extends
		BaseOptionMappingRegistry<MSpecificOption, IDirectOptionMapping, IReverseDirectOptionMapping>
		implements IDirectOptionMappingRegistry {

	public DirectOptionMappingRegistry() {
		super(IDirectOptionMapping.class, IReverseDirectOptionMapping.class);
	}

	@Override
	protected IReverseDirectOptionMapping createOutgoingMapping(IDirectOptionMapping mapping) {
		return new ReverseDirectOptionMapping(mapping);
	}

	@Override
	public IOptionMappingEngine createOptionMappingEngine() {
		return new DirectOptionMappingEngine(this);
	}
	
}
