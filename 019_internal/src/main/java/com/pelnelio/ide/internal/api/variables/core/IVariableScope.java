package com.pelnelio.ide.internal.api.variables.core;

import java.util.Collection;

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
public interface IVariableScope {

	/**
	 * Get the delegate variable store for this scope instance
	 * 
	 * @return the delegate variable store for this scope instance
	 */
	IVariableStore getVariableStore();

	/**
	 * Get a reference to the parent variable scope instance. For a top level
	 * scope, this should return null.
	 * 
	 * @return the parent scope or null if this instance is a top level scope.
	 */
	IVariableScope getParent();

	/**
	 * Get the value of a variable by name. If not found in this scope, look it
	 * up in the parent scope. Return null if not found in any variable store.
	 * 
	 * @param name
	 * @return the value of the variable
	 */
	Object getValue(String name);
	
	/**
	 * Lookup the given name in this scope. No delegation to parent scopes.
	 * 
	 * @param name
	 * @return the value in the local scope
	 */
	Object findLocalValue(String name);
	
	/**
	 * Get the collection of names known in this scope
	 * @return the collection of names in this scope
	 */
	Collection<String> getLocalNames();

}
