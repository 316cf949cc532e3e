/*
 * Variable store backed by a map: either a new HashMap or the caller's map, which is kept as-is,
 * not copied. Writes and removals therefore show up in that map, and outside changes show up here.
 */
package com.pelnelio.ide.internal.api.variables.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MapVariableLookup implements IVariableStore {

	private Map<String, ?> namesToValues;

	public MapVariableLookup() {
		namesToValues = new HashMap<String, Object>();
	}

	public MapVariableLookup(Map<String, ?> namesToValues) {
		this.namesToValues = namesToValues;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (String name : getVariableNames()) {
			if (sb.length() > 0)
				sb.append(", ");
			// Gives entries in map iteration order, such as "a='1', b='x'".
			sb.append(name).append('=').append('\'').append(getValue(name)).append('\'');
		}
		return sb.toString();
	}
	
	/**
	 * Returns the backing map itself, cast so that callers can put values into it.
	 */
	public Map<String, Object> getNamesToValues() {
		return (Map<String, Object>) namesToValues;
	}

	
	@Override
	public Object getValue(String var) {
		return namesToValues.get(var);
	}

	@Override
	public Collection<String> getVariableNames() {
		// The map's live key view, not a copy.
		return namesToValues.keySet();
	}

	@Override
	public void setValue(String name, Object value) {
		((Map<String, Object>)namesToValues).put(name, value);
	}

	@Override
	public void resetValue(String name) {
		namesToValues.remove(name);
	}

}
