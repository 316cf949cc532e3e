/*
 * Empty lookup: every name resolves to null and no names are listed. The constructor is private,
 * so INSTANCE is the only instance. Placed first in a ChainedVariableLookup, it defers every name
 * to the second lookup.
 */
package com.pelnelio.ide.internal.api.variables.core;

import com.pelnelio.ide.core.ScriptReferenced;

import java.util.Collection;
import java.util.Collections;

@ScriptReferenced
public final class NullVariableLookup implements IVariableLookup {

	public static NullVariableLookup INSTANCE = new NullVariableLookup();
	
	private NullVariableLookup() {};

	@Override
	public Object getValue(String var) {
		return null;
	}

	@Override
	public Collection<String> getVariableNames() {
		return Collections.emptyList();
	}

}
