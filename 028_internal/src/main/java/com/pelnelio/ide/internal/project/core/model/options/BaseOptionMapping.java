/*
 * Maps one incoming option to converted outgoing options and back again. A map from stringized
 * incoming values to lists of atoms drives both directions, and each atom names one outgoing
 * option and converts values each way. A non-null incomingValue restricts the mapping to that one
 * incoming value. mapToOutgoing builds outgoing options through the subclass's
 * createOutgoingOption. mapToIncoming rebuilds an MSpecificOption, first requiring every atom of
 * an entry to match and then accepting a partial match.
 */
package com.pelnelio.ide.internal.project.core.model.options;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.PropertyConversionUtils;
import com.pelnelio.ide.internal.api.project.core.model.EMappingStatus;
import com.pelnelio.ide.internal.api.project.core.model.MConvertedOption;
import com.pelnelio.ide.internal.api.project.core.model.MGenericOption;
import com.pelnelio.ide.internal.api.project.core.model.MSpecificOption;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;
import com.pelnelio.ide.internal.api.project.core.model.options.IOptionMapping;
import com.pelnelio.ide.internal.api.project.core.model.options.OptionMappingAtom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseOptionMapping<OutgoingOption extends MConvertedOption>
		implements IOptionMapping<OutgoingOption> {
	/**
	 * incomingOption must be non-null and have a parent, otherwise IllegalArgumentException is
	 * thrown. The other arguments are not checked.
	 */
	public BaseOptionMapping(Class<OutgoingOption> outgoingClass,
			IProperty incomingOption, Object incomingValue,
			EMappingStatus status,
			Map<String, List<OptionMappingAtom>> incomingToOutgoingMap) {
		this.outgoingClass = outgoingClass;
		this.incomingValue = incomingValue;
		this.status = status;
		if (incomingOption == null) {
			throw new IllegalArgumentException();
		}
		if (incomingOption.getParent() == null) {
			throw new IllegalArgumentException(
					"option must live in a parent (tool)");
		}
		this.incomingOption = incomingOption;
		this.incomingToOutgoingMap = incomingToOutgoingMap;
	}

	protected EMappingStatus status;
	protected IProperty incomingOption;
	/**
	 * Keys are either an incoming value's string form or the "<<any value>>" wildcard.
	 */
	protected Map<String, List<OptionMappingAtom>> incomingToOutgoingMap;

	protected Object incomingValue;

	/**
	 * Used to build a correctly typed result array in mapToOutgoing.
	 */
	private Class<OutgoingOption> outgoingClass;

	@Override
	public IProperty getIncomingOption() {
		return incomingOption;
	}

	@Override
	public IProperty[] getOutgoingOptions() {
		// A set, so an outgoing option that appears under several keys is returned once. The order
		// is not defined.
		Set<IProperty> outOpts = new HashSet<IProperty>();
		for (List<OptionMappingAtom> outList : incomingToOutgoingMap.values()) {
			for (OptionMappingAtom out : outList) {
				outOpts.add(out.getOutgoingOption());
			}
		}
		return outOpts.toArray(new IProperty[outOpts.size()]);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [incomingOption="
				+ incomingOption + ", incomingToOutgoingMap="
				+ incomingToOutgoingMap + "]";
	}

	@Override
	public OutgoingOption[] mapToOutgoing(MSpecificOption specific) {
		Object value = specific.getValue();

		// some of these mapping are potential dominator-style (e.g. only
		// applying
		// in that case when a specific value is matched). a good example of
		// this is usually
		// a compiler enable bit where if it's on, we map to A, B and C and if
		// it's off, we map to D, E and F.
		if (incomingValue != null && !incomingValue.equals(value)) {
			// value does not match --- prune from enumeration
			return null;
		}

		// The exact string form is looked up first, and the wildcard list is used only when that
		// key has no entry.
		String valueStr = PropertyConversionUtils.stringizeValue(
				incomingOption, value);

		List<OutgoingOption> outgoing = null;
		List<OptionMappingAtom> atoms = incomingToOutgoingMap.get(valueStr);
		if (atoms == null) {
			atoms = incomingToOutgoingMap
					.get("<<any value>>");
		}
		if (atoms != null) {
			for (OptionMappingAtom atom : atoms) {
				// Each atom yields a new outgoing option, whose value the atom computes from that
				// option's current value and the incoming value.
				OutgoingOption out = createOutgoingOption(
						atom.getOutgoingOption(), specific);
				out.setValue(atom.computeOutgoingValue(out.getValue(),
						incomingOption, value));
				if (outgoing == null) {
					outgoing = new ArrayList<OutgoingOption>(1);
				}
				outgoing.add(out);
			}
		}

		// The status is recorded even when no atoms were found, but not when the value was pruned
		// above.
		specific.setMappingStatus(status);

		// Returns null rather than an empty array when nothing was mapped.
		return outgoing != null ? ArrayUtils.toArray(
				outgoingClass, outgoing) : null;
	}

	protected abstract OutgoingOption createOutgoingOption(IProperty option,
			MSpecificOption specific);

	/**
	 * We are looking for the first incoming option that matches all the
	 * outputs. We'll just do a brute-force search. If no entry matches
	 * strictly, a second pass accepts any partial match.
	 * 
	 * @return the matching incoming option, or {@code null} if no mapping
	 *         matches the given outgoing options.
	 */
	@Override
	public MSpecificOption mapToIncoming(OutgoingOption[] outgoneOptions) {
		// One specific option is shared by every entry tried in both passes.
		MSpecificOption specific = ProjectModelFactory.eINSTANCE
				.createMSpecificOption();
		specific.setMappingStatus(status);
		Map<String, OutgoingOption> outMap = new HashMap<String, OutgoingOption>();
		// Indexes the outgoing options by id. Ids are expected to be unique, which the assert
		// checks only when assertions are enabled.
		for (OutgoingOption gen : outgoneOptions) {
			OutgoingOption old = outMap.put(gen.getOptionId(), gen);
			assert old == null;
		}

		// pass one: let's only care about strict value matches
		boolean allMatch;
		boolean anyValue;
		for (Map.Entry<String, List<OptionMappingAtom>> ent : incomingToOutgoingMap
				.entrySet()) {
			// Clears the back-links at the start of each entry, so only the entry being tried
			// links the generic options to specific.
			for (OutgoingOption out : outMap.values()) {
				if (out instanceof MGenericOption) {
					((MGenericOption) out).getSpecificMappings().clear();
				}
			}
			allMatch = true;
			anyValue = false;
			for (OptionMappingAtom atom : ent.getValue()) {
				IProperty out = atom.getOutgoingOption();
				OutgoingOption gen = outMap.get(out.getId());
				// A missing outgoing option fails the strict match, but the remaining atoms are
				// still processed.
				if (gen == null) {
					allMatch = false;
					continue;
				}

				Object incoming = atom.computeIncomingValue(gen.getValue(),
						incomingOption);
				// A null result means this atom cannot map the outgoing value back.
				if (incoming == null) {
					allMatch = false;
					continue;
				}

				if (gen instanceof MGenericOption) {
					((MGenericOption) gen).getSpecificMappings().add(specific);
				}

				// With no fixed incoming value, the atom's result supplies the value. A wildcard
				// result copies the outgoing value itself, and only when nothing was set yet and
				// the types are compatible.
				if (incomingValue == null
						|| ent.getKey() == "<<any value>>") {
					// we have no firm constraint on the incoming sub-option
					// value, so let's base it off the supplied outgoing value

					if (incoming == "<<any value>>") {
						if (specific.getValue() == null
								&& incomingOption.getType().isCompatibleWith(
										gen.getValue())) {
							specific.updateFrom(incomingOption, gen.getValue());
							anyValue = true;
						}
					} else {
						specific.updateFrom(incomingOption, incoming);
						anyValue = true;
					}
				}
			}
			// On a full match, a fixed incomingValue takes priority. Otherwise the key is parsed
			// into a value, and a wildcard key keeps the value that came from the atoms.
			if (allMatch) {
				if (incomingValue != null) {
					specific.updateFrom(incomingOption, incomingValue);
					anyValue = true;
				} else if (ent.getKey() != "<<any value>>") {
					Object value = PropertyConversionUtils.createValue(
							incomingOption, ent.getKey());
					specific.updateFrom(incomingOption, value);
					anyValue = true;
				}
			}

			// A match that set no value does not count, so the search moves on to the next entry.
			if (allMatch && anyValue) {
				return specific;
			}
		}

		// pass two: let's consider anything that matches
		for (Map.Entry<String, List<OptionMappingAtom>> ent : incomingToOutgoingMap
				.entrySet()) {
			for (OutgoingOption out : outMap.values()) {
				if (out instanceof MGenericOption) {
					((MGenericOption) out).getSpecificMappings().clear();
				}
			}
			// Pass two accepts an entry when any one atom converts. With key "1" and atoms for A
			// and B, if only A is present, pass one fails, and here A suffices and the value is
			// created from "1".
			anyValue = false;
			for (OptionMappingAtom atom : ent.getValue()) {
				IProperty out = atom.getOutgoingOption();
				OutgoingOption gen = outMap.get(out.getId());
				if (gen == null) {
					continue;
				}

				Object incoming = atom.computeIncomingValue(gen.getValue(),
						incomingOption);
				if (incoming == null) {
					continue;
				}

				if (gen instanceof MGenericOption) {
					((MGenericOption) gen).getSpecificMappings().add(specific);
				}

				anyValue = true;
				// Only wildcard entries take their value from the atoms here. Other entries get it
				// from the key below.
				if (ent.getKey() == "<<any value>>") {
					if (incoming == "<<any value>>") {
						if (specific.getValue() == null
								&& incomingOption.getType().isCompatibleWith(
										gen.getValue())) {
							specific.updateFrom(incomingOption, gen.getValue());
						}
					} else {
						specific.updateFrom(incomingOption, incoming);
					}
				}
			}
			if (anyValue) {
				if (incomingValue != null) {
					specific.updateFrom(incomingOption, incomingValue);
				} else if (ent.getKey() != "<<any value>>") {
					Object value = PropertyConversionUtils.createValue(
							incomingOption, ent.getKey());
					specific.updateFrom(incomingOption, value);
				}
			}

			if (anyValue) {
				return specific;
			}
		}

		// Reached only when no entry had even one outgoing option that converted back.
		return null;
	}
}
