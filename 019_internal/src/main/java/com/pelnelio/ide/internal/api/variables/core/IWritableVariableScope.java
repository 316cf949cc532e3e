package com.pelnelio.ide.internal.api.variables.core;

/**
 * Interface representing a scope handler for variable substitution contexts. It
 * is responsible for looking up variables by name in this scope. A variable
 * substitution context is organized as a linear stack of scopes, with variable
 * lookups starting from the current scope and traversing up the stack of
 * scopes. Implementors will most likely delegate their functionality to a
 * {@link IVariableLookup} taken from the {@link VariableScope} default
 * implementation.
 * 
 */
public interface IWritableVariableScope extends IVariableScope, IVariableLookup {

	/**
	 * Set a new variable store instance to this scope instance.
	 * 
	 * @param store
	 *            the new variable store
	 */
	void setVariableStore(IVariableStore store);

	/**
	 * Set the value of the variable with the given name in this scope.
	 * 
	 * @param name
	 *            the variable name
	 * @param value
	 *            the new value of the variable
	 */
	void setValue(String name, Object value);

	/**
	 * Merge variables from the give scope scope, optionally overwriting
	 * variables with the same name already in this one. The overwrite flag
	 * could be used for merging builtin variables or standard variables. The
	 * more specific scope should be merged on top, avoiding the overwrite flag.
	 * 
	 * @param from
	 *            the scope to merge stock variables from
	 * @param overwrite
	 *            flag if we should leave existing variables as is, or
	 *            overwrite.
	 */
	void mergeFrom(IVariableScope from, boolean overwrite);

}
