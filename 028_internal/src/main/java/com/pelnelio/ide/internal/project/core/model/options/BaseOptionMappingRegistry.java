/*
 * Stores option mappings for both directions. Each registered incoming mapping is filed under the
 * property it reads, and at the same time a matching reverse mapping, built by the subclass, is
 * appended to a flat list. Lookups by a single property serve import, and lookups by a set of
 * properties serve export.
 */
package com.pelnelio.ide.internal.project.core.model.options;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.project.core.model.MConvertedOption;
import com.pelnelio.ide.internal.api.project.core.model.options.IOptionMapping;
import com.pelnelio.ide.internal.api.project.core.model.options.IOptionMappingRegistry;
import com.pelnelio.ide.internal.api.project.core.model.options.IReverseOptionMapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles converting an IncomingOption to an OutgoingOption.
 */
public abstract class BaseOptionMappingRegistry<OutgoingOption extends MConvertedOption, IncomingMapping extends IOptionMapping<OutgoingOption>, OutgoingMapping extends IReverseOptionMapping<OutgoingOption>>
		implements
			IOptionMappingRegistry<OutgoingOption, IncomingMapping, OutgoingMapping> {

	/**
	 * A linked map, so iteration follows registration order; one property can hold several
	 * mappings.
	 */
	private Map<IProperty, List<IncomingMapping>> incomingMappings = new LinkedHashMap<IProperty, List<IncomingMapping>>();

	private List<OutgoingMapping> outgoingMappings = new ArrayList<OutgoingMapping>();

	/**
	 * These class objects let the lookups return typed arrays despite erasure.
	 */
	private Class<IncomingMapping> incomingMappingClass;

	private Class<OutgoingMapping> outgoingMappingClass;

	public BaseOptionMappingRegistry(Class<IncomingMapping> incomingMappingClass,
			Class<OutgoingMapping> outgoingMappingClass) {
		this.incomingMappingClass = incomingMappingClass;
		this.outgoingMappingClass = outgoingMappingClass;
	}

	@Override
	public void registerOptionMapping(IncomingMapping mapping) {
		List<IncomingMapping> list = incomingMappings.get(mapping.getIncomingOption());
		if (list == null) {
			list = new ArrayList<IncomingMapping>(1);
			incomingMappings.put(mapping.getIncomingOption(), list);
		}
		list.add(mapping);
		// Every registration adds exactly one reverse mapping, so registering the same mapping
		// twice yields two reverse entries.
		outgoingMappings.add(createOutgoingMapping(mapping));
	}

	protected abstract OutgoingMapping createOutgoingMapping(IncomingMapping mapping);

	@Override
	public IncomingMapping[] findOptionMappings(IProperty externalOption) {
		List<IncomingMapping> list = incomingMappings.get(externalOption);
		// Returns null, not an empty array, when no mapping reads this property, so callers must
		// check for it.
		if (list == null) {
			return null;
		}
		return ArrayUtils.toArray(incomingMappingClass, list);
	}

	@Override
	public OutgoingMapping[] findReverseOptionMappings(
			Collection<IProperty> outgoingOptions) {
		// A set, so that a mapping matching several of the given properties is returned only once;
		// it is linked to keep registration order. Example: a mapping that produces properties A
		// and B, queried with {A, B}, appears once in the result.
		Set<OutgoingMapping> matches = new LinkedHashSet<OutgoingMapping>(1);
		for (OutgoingMapping mapping : outgoingMappings) {
			IProperty[] mappingOptions = mapping.getOutgoingOptions();
			for (IProperty option : mappingOptions) {
				if (outgoingOptions.contains(option)) {
					matches.add(mapping);
				}
			}
		}
		
		return ArrayUtils.toArray(outgoingMappingClass, matches);
	}

}
