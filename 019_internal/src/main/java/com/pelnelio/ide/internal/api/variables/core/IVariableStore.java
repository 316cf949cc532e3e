/*
 * A lookup that can also set a value or remove a name.
 */
package com.pelnelio.ide.internal.api.variables.core;

public interface IVariableStore extends IVariableLookup {

	void setValue(String name, Object value);

	void resetValue(String name);
	
}
