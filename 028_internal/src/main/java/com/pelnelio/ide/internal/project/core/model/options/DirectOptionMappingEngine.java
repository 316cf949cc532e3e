/*
 * Runs the base import and export flow with specific options on both sides. On import, each mapped
 * specific option on the site is swapped for its results. On export, every specific option on the
 * site is both a candidate for reverse mapping and an existing option keyed by ID.
 */
package com.pelnelio.ide.internal.project.core.model.options;

import com.pelnelio.ide.internal.api.project.core.model.MConvertedOption;
import com.pelnelio.ide.internal.api.project.core.model.MSettingsSite;
import com.pelnelio.ide.internal.api.project.core.model.MSpecificOption;
import com.pelnelio.ide.internal.api.project.core.model.options.IDirectOptionMapping;
import com.pelnelio.ide.internal.api.project.core.model.options.IDirectOptionMappingRegistry;
import com.pelnelio.ide.internal.api.project.core.model.options.IReverseDirectOptionMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirectOptionMappingEngine
		extends
		BaseOptionMappingEngine<MSpecificOption, IDirectOptionMapping, IReverseDirectOptionMapping> {

	public DirectOptionMappingEngine(IDirectOptionMappingRegistry mappings) {
		super(MSpecificOption.class, mappings);
	}


	@Override
	protected void updateSettingsSiteForImport(MSettingsSite settings,
			MSpecificOption spec, MSpecificOption[] outs) {
		// The imported option is removed before its results are added, and each result takes on
		// the imported option's mapping status.
		settings.getConvertedOptions().remove(spec);
		settings.getConvertedOptions().addAll(Arrays.asList(outs));
		for (MSpecificOption out : outs) {
			out.setMappingStatus(spec.getMappingStatus());
		}
	}

	@Override
	protected boolean outgoingCoversIncoming(MSpecificOption gen,
			MSpecificOption specific) {
		// Coverage is judged by option ID alone; the value and tool ID are not compared.
		return gen.getOptionId().equals(specific.getOptionId());
	}
	
	@Override
	protected List<MSpecificOption> gatherOutgoing(MSettingsSite site) {
		List<MSpecificOption> outgoingOptionList = null;
		for (MConvertedOption cvt : site.getConvertedOptions()) {
			if (cvt instanceof MSpecificOption) {
				MSpecificOption spec = (MSpecificOption) cvt;
				// The list is created lazily, and a site with no specific options gets
				// Collections.emptyList, which cannot be modified.
				if (outgoingOptionList == null) {
					outgoingOptionList  = new ArrayList<MSpecificOption>(1);
				}
				outgoingOptionList.add(spec);
			}
		}
		return outgoingOptionList == null ? Collections.<MSpecificOption>emptyList() : outgoingOptionList;
	}

	@Override
	protected Map<String, MSpecificOption> gatherExistingSpecific(
			MSettingsSite site) {
		Map<String, MSpecificOption> map = new HashMap<String, MSpecificOption>();
		for (MSpecificOption spec: gatherOutgoing(site) ) {
			// If two options share an ID, the one later in the site's list is kept.
			map.put(spec.getOptionId(), spec);
		}
		return map;
	}

}
