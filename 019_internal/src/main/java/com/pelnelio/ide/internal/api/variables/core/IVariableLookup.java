/*
 * Read-only source of variable values by name, plus the names it knows.
 */
package com.pelnelio.ide.internal.api.variables.core;

import java.util.Collection;

public interface IVariableLookup {
	
	Object getValue(String var);
	Collection<String> getVariableNames();
	
}
