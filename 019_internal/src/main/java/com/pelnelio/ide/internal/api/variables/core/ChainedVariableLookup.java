/*
 * Combines two lookups: the first takes precedence and the second supplies names the first does
 * not know, while the name list is the ordered union of both.
 */
package com.pelnelio.ide.internal.api.variables.core;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class ChainedVariableLookup implements IVariableLookup {

	private IVariableLookup first;
	private IVariableLookup second;

	public ChainedVariableLookup(IVariableLookup first, IVariableLookup second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public String toString() {
		return first + "\nthen:\n" + second;
	}

	@Override
	public Object getValue(String var) {
		Object v = first.getValue(var);
		// A null from the first lookup falls through only when the first does not list the name,
		// so a name it holds with a null value stays null and hides the second.
		if (v == null) {
			if (!first.getVariableNames().contains(var))
				v = second.getValue(var);
		}
		return v;
	}

	@Override
	public Collection<String> getVariableNames() {
		// LinkedHashSet keeps the first lookup's names in order, then appends the second's new
		// names and drops duplicates.
		Set<String> names = new LinkedHashSet<>(first.getVariableNames());
		names.addAll(second.getVariableNames());
		return names;
	}

}
