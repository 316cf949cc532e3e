package com.pelnelio.ide.internal.project.core.model.options;

import com.pelnelio.ide.core.IProperty;

import java.util.Map;

/**
 * Specific-generic mapping atom where the string conversion supports variables
 * like ${workspace_loc}. Outgoing strings have each replacement key substituted
 * by its value; incoming strings have each value substituted back by its key.
 */
public class VariableValueOptionMappingAtom extends ValueOptionMappingAtom {

	/**
	 * Outgoing strings have each key replaced by its value; incoming strings have each value
	 * replaced by its key. This applies only when no fixed value is set.
	 */
	private Map<String, String> replacements;

	public VariableValueOptionMappingAtom(Map<String, String> replacements, IProperty genericOption, Object genericValue) {
		super(genericOption, genericValue);
		this.replacements = replacements;
	}

	@Override
	protected String convertOutgoingString(String specValStr) {
		String cvt = specValStr;
		// Every occurrence of each key is replaced, in the map's iteration order. With
		// "${workspace_loc}" mapped to "/ws", "${workspace_loc}/src" becomes "/ws/src".
		for (Map.Entry<String, String> ent : replacements.entrySet()) {
			if (cvt.contains(ent.getKey())) {
				cvt = cvt.replace(ent.getKey(), ent.getValue());
			}
		}
		return cvt;
	}

	@Override
	protected String convertIncomingString(String genValStr) {
		String cvt = genValStr;
		for (Map.Entry<String, String> ent : replacements.entrySet()) {
			// Reverses the example above: "/ws/src" becomes "${workspace_loc}/src".
			if (cvt.contains(ent.getValue())) {
				cvt = cvt.replace(ent.getValue(), ent.getKey());
			}
		}
		return cvt;
	}
}
