/*
 * Adapts the base mapping engine to a direction where generic options are the outgoing side and
 * specific options the incoming side. On import, the generic options produced for a specific
 * option are attached to that specific option's generic mappings. When gathering from a settings
 * site, the engine collects generic options from two sources: options stored directly on the site,
 * and generics attached to specific options. Separately, it indexes the site's specific options by
 * option id.
 */
package com.pelnelio.ide.internal.project.core.model.options;

import com.pelnelio.ide.internal.api.project.core.model.MConvertedOption;
import com.pelnelio.ide.internal.api.project.core.model.MGenericOption;
import com.pelnelio.ide.internal.api.project.core.model.MSettingsSite;
import com.pelnelio.ide.internal.api.project.core.model.MSpecificOption;
import com.pelnelio.ide.internal.api.project.core.model.options.IGenericOptionMapping;
import com.pelnelio.ide.internal.api.project.core.model.options.IGenericOptionMappingRegistry;
import com.pelnelio.ide.internal.api.project.core.model.options.ISpecificOptionMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Specific-generic option mapping engine.
 */
public class GenericSpecificOptionMappingEngine extends
		BaseOptionMappingEngine<MGenericOption, IGenericOptionMapping, ISpecificOptionMapping> {

	/**
	 * Constructor
	 * @param mappings
	 */
	public GenericSpecificOptionMappingEngine(IGenericOptionMappingRegistry mappings) {
		// Hands the base engine the generic option class together with the registry of generic
		// mappings.
		super(MGenericOption.class, mappings);
	}

	@Override
	protected void updateSettingsSiteForImport(MSettingsSite settings, MSpecificOption spec, MGenericOption[] outs) {
		// Each produced generic option is appended to the specific option's generic mappings; the
		// settings site itself is not changed here, and an empty array leaves the specific option
		// unchanged.
		for (MGenericOption out : outs) {
			spec.getGenericMappings().add(out);
		}
	}

	@Override
	protected boolean outgoingCoversIncoming(MGenericOption out, MSpecificOption inc) {
		// Coverage is checked from the generic side: true only when the generic option already
		// lists this specific option among its own specific mappings.
		return out.getSpecificMappings().contains(inc);
	}

	@Override
	protected List<MGenericOption> gatherOutgoing(MSettingsSite site) {
		// Created lazily, so a site with no generic options returns the shared immutable empty
		// list, which callers must not add to.
		List<MGenericOption> generics = null;
		for (MConvertedOption cvt : site.getConvertedOptions()) {
			if (cvt instanceof MSpecificOption) {
				MSpecificOption spec = (MSpecificOption) cvt;
				if (!spec.getGenericMappings().isEmpty()) {
					if (generics == null)
						generics = new ArrayList<MGenericOption>();
					// No de-duplication: a generic attached to two specific options, or also
					// stored directly on the site, is added once per occurrence.
					generics.addAll(spec.getGenericMappings());
				}
			} else if (cvt instanceof MGenericOption) {
				if (generics == null)
					generics = new ArrayList<MGenericOption>();
				generics.add((MGenericOption) cvt);
			} else {
				// Takes effect only with assertions enabled; otherwise converted options of any
				// other kind are skipped.
				assert false; // This should not happen.
			}
		}
		return (generics == null ? Collections.<MGenericOption> emptyList() : generics);
	}

	@Override
	protected Map<String, MSpecificOption> gatherExistingSpecific(MSettingsSite site) {
		Map<String, MSpecificOption> specificOptionMap = new HashMap<String, MSpecificOption>();
		for (MConvertedOption cvt : site.getConvertedOptions()) {
			if (cvt instanceof MSpecificOption) {
				MSpecificOption spec = (MSpecificOption) cvt;
				// If two specific options share an id, the later one in iteration order replaces
				// the earlier.
				specificOptionMap.put(spec.getOptionId(), spec);
			}
		}
		return specificOptionMap;
	}
}
