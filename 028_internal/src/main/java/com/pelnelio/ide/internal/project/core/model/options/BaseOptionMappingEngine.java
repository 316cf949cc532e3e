/*
 * Moves options between a settings site's specific options and their converted counterparts, using
 * a mapping registry for both directions. Import walks the site's specific options, finds the
 * registered mappings for each one and passes the results to a subclass to store on the site.
 * Export first pushes a context onto two parallel stacks: the known outgoing options keyed by
 * property, and the existing specific options keyed by ID. It then applies reverse mappings
 * repeatedly until nothing changes, writes the new specifics back to the site, and pops the
 * context. Subclasses decide how import results are stored, what counts as covered, and what is
 * gathered from a site.
 */
package com.pelnelio.ide.internal.project.core.model.options;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.PropertyRegistry;
import com.pelnelio.ide.internal.api.project.core.model.MConvertedOption;
import com.pelnelio.ide.internal.api.project.core.model.MGenericOption;
import com.pelnelio.ide.internal.api.project.core.model.MSettingsSite;
import com.pelnelio.ide.internal.api.project.core.model.MSpecificOption;
import com.pelnelio.ide.internal.api.project.core.model.options.ConvertedOptionsUtils;
import com.pelnelio.ide.internal.api.project.core.model.options.GenericBuildOptions;
import com.pelnelio.ide.internal.api.project.core.model.options.IOptionMapping;
import com.pelnelio.ide.internal.api.project.core.model.options.IOptionMappingEngine;
import com.pelnelio.ide.internal.api.project.core.model.options.IOptionMappingRegistry;
import com.pelnelio.ide.internal.api.project.core.model.options.IReverseOptionMapping;
import com.pelnelio.ide.internal.project.core.model.Activator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Converts incoming (specific) options to outgoing options and vice versa.
 *
 * @param <OutgoingOption>  the kind of option produced when a specific option is imported.
 * @param <IncomingMapping>  the conversion rules used to take specific options and create OutgoingOptions.
 * @param <OutgoingMapping>  the conversion rules used to take OutgoingOptions and create specific options.
 */
public abstract class BaseOptionMappingEngine<OutgoingOption extends MConvertedOption, IncomingMapping extends IOptionMapping<OutgoingOption>, OutgoingMapping extends IReverseOptionMapping<OutgoingOption>>
		implements IOptionMappingEngine {
	/**
	 * Supplies both lookup directions: incoming mappings by property for import, and reverse
	 * mappings by a set of properties for export.
	 */
	private IOptionMappingRegistry<OutgoingOption, IncomingMapping, OutgoingMapping> mappings;
	/**
	 * Holds one map per pushed site, and each new map starts as a copy of the one beneath it, so
	 * nested sites also see outer options. Every push and pop changes both this stack and
	 * existingSpecificOptions, which keeps them the same depth.
	 */
	private Stack<Map<IProperty, OutgoingOption>> exportContexts = new Stack<Map<IProperty, OutgoingOption>>();
	/**
	 * Specific options already on the site, keyed by option ID; unlike exportContexts, these are
	 * not inherited from outer contexts.
	 */
	protected Stack<Map<String, MSpecificOption>> existingSpecificOptions = new Stack<Map<String, MSpecificOption>>();
	/**
	 * Needed to build a typed array of the context's values for reverse mappings, because the
	 * generic type is erased at runtime.
	 */
	private Class<OutgoingOption> outgoingClass;

	public BaseOptionMappingEngine(Class<OutgoingOption> outgoingClass,
			IOptionMappingRegistry<OutgoingOption, IncomingMapping, OutgoingMapping> mappings) {
		this.outgoingClass = outgoingClass;
		this.mappings = mappings;
	}

	@Override
	public void createSpecificOption(IProperty externalOption, Object value,
			MSettingsSite settings) {
		ConvertedOptionsUtils.findOrCreateSpecificOption(settings,
				externalOption, value);
	}

	@Override
	public void importOptions(MSettingsSite settings) {
		// Takes a snapshot of the list first, because updateSettingsSiteForImport may add to or
		// remove from that same list while this loop runs.
		MConvertedOption[] convertedOptions = settings.getConvertedOptions()
				.toArray(
						new MConvertedOption[settings.getConvertedOptions()
								.size()]);
		for (MConvertedOption cvt : convertedOptions) {
			if (cvt instanceof MSpecificOption) {
				MSpecificOption spec = (MSpecificOption) cvt;
				// Options whose ID has no registered descriptor are left untouched.
				IProperty externalOption = PropertyRegistry.INSTANCE
						.findDescriptor(spec.getOptionId());
				if (externalOption != null) {
					// map the specific option to its outgoing options
					IOptionMapping[] opMaps = mappings
							.findOptionMappings(externalOption);
					// The registry returns null, not an empty array, when no mapping reads this
					// property.
					if (opMaps != null) {
						for (IOptionMapping<OutgoingOption> opMap : opMaps) {
							OutgoingOption[] outs = opMap.mapToOutgoing(spec);
							if (outs != null) {
								updateSettingsSiteForImport(settings, spec,
										outs);
							}
						}
					}
				}
			}
		}
	}

	protected abstract void updateSettingsSiteForImport(MSettingsSite settings,
			MSpecificOption spec, OutgoingOption[] outs);

	@Override
	public MSpecificOption[] exportOptions(MSettingsSite site) {
		// The finally block pops even if the export throws, so the two stacks stay balanced for
		// later calls.
		try {
			pushExportContext(site);
			return doExportOptions(site);
		} finally {
			popExportContext();
		}
	}

	protected MSpecificOption[] doExportOptions(MSettingsSite site) {
		// Relies on a context pushed beforehand; if both stacks are empty, peek throws
		// EmptyStackException.
		Map<IProperty, OutgoingOption> map = exportContexts.peek();
		Map<String, MSpecificOption> existingSpecifics = existingSpecificOptions
				.peek();
		List<MSpecificOption> specifics = new ArrayList<MSpecificOption>();

		// Each pass looks up reverse mappings for the options still left, converts them, and drops
		// the options that a new specific covers. The loop ends when the map is empty or when a
		// pass adds nothing.
		while (!map.isEmpty()) {
			boolean changed = false;
			IReverseOptionMapping[] specificMappings = mappings
					.findReverseOptionMappings(map.keySet());
			for (IReverseOptionMapping<OutgoingOption> specificMapping : specificMappings) {
				// Rebuilt for each mapping, so options removed by an earlier mapping in the same
				// pass are not offered again.
				OutgoingOption[] toConvert = ArrayUtils.toArray(outgoingClass,
						map.values());
				MSpecificOption specific = specificMapping
						.mapToExternal(toConvert);
				// A result whose option ID already exists on the site is skipped, so existing
				// specific options win over regenerated ones.
				if (specific != null
						&& !existingSpecifics.containsKey(specific
								.getOptionId())) {
					specifics.add(specific);
					Iterator<OutgoingOption> iter = map.values().iterator();
					while (iter.hasNext()) {
						OutgoingOption gen = iter.next();
						if (outgoingCoversIncoming(gen, specific)) {
							iter.remove();
						}
					}
					changed = true;
				}
			}
			if (!changed) {
				break;
			}
		}
		// For example, if a new specific option appears in a generic option's specific mappings,
		// that generic option is removed from the site after the specific option is added.
		for (MSpecificOption specific : specifics) {
			// clear away the incorporated generic options
			site.getConvertedOptions().add(specific);
			Iterator<MConvertedOption> iter = site.getConvertedOptions()
					.iterator();
			while (iter.hasNext()) {
				MConvertedOption cvt = iter.next();
				if (cvt instanceof MGenericOption
						&& ((MGenericOption) cvt).getSpecificMappings()
								.contains(specific)) {
					iter.remove();
				}
			}
		}
		// Existing specific options come after the newly produced ones in the returned array.
		specifics.addAll(existingSpecifics.values());
		return specifics.toArray(new MSpecificOption[specifics.size()]);
	}

	/**
	 * Decides which remaining options a produced specific option has absorbed, so that they drop
	 * out of later passes.
	 */
	protected abstract boolean outgoingCoversIncoming(OutgoingOption gen,
			MSpecificOption specific);

	@Override
	public void pushExportContext(MSettingsSite site) {
		Map<IProperty, OutgoingOption> newMap;
		// Copying the outer map lets a nested site inherit options set above it, while its own
		// options replace outer ones that share a property.
		if (!exportContexts.isEmpty()) {
			newMap = new HashMap<IProperty, OutgoingOption>(
					exportContexts.peek());
		} else {
			newMap = new HashMap<IProperty, OutgoingOption>();
		}
		List<OutgoingOption> generics = gatherOutgoing(site);
		Map<String, MSpecificOption> specifics = gatherExistingSpecific(site);
		for (OutgoingOption generic : generics) {
			IProperty genericOpt = GenericBuildOptions.registry()
					.findGenericOption(generic.getToolId(),
							generic.getOptionId());
			// Options whose tool and option IDs resolve to no generic property are logged and left
			// out of the context.
			if (genericOpt == null) {
				Activator.reporter.logError("unknown generic option: "
						+ generic + " at " + site);
			} else {
				newMap.put(genericOpt, generic);
			}
		}
		exportContexts.push(newMap);
		existingSpecificOptions.push(specifics);
	}

	protected abstract List<OutgoingOption> gatherOutgoing(MSettingsSite site);

	protected abstract Map<String, MSpecificOption> gatherExistingSpecific(
			MSettingsSite site);

	@Override
	public void popExportContext() {
		exportContexts.pop();
		existingSpecificOptions.pop();
	}
}
