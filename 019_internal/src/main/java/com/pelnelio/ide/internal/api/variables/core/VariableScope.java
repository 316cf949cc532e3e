/*
 * Scope that holds a local store and an optional parent, forming a chain searched from the
 * innermost scope outward. Reads check each level's store, writes go only to this scope's store,
 * and mergeFrom copies another scope's local entries into it.
 */
package com.pelnelio.ide.internal.api.variables.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class VariableScope implements IWritableVariableScope {

	private IWritableVariableScope parent;
	private IVariableStore store;

	public VariableScope(IWritableVariableScope parent, IVariableStore store) {
		this.parent = parent;
		this.store = store;
	}

	@Override
	public String toString() {
		return new StringBuilder(getClass().getSimpleName()).append(": ").append(store.toString()).toString();
	}

	@Override
	public IWritableVariableScope getParent() {
		return parent;
	}

	public Object findLocalValue(String name) {
		return store.getValue(name);
	}
	
	@Override
	public Object getValue(String name) {
		// A null stored locally counts as absent and the parent is asked next, unlike
		// ChainedVariableLookup, where a listed name with a null value stops the search.
		for (IVariableScope scope = this; scope != null; scope = scope.getParent()) {
			// lookup in the scope's local lookup dictionary:
			Object val = scope.findLocalValue(name);
			if (val != null)
				return val;
		}
		return null;
	}

	
	public IVariableStore getVariableStore() {
		return store;
	}

	@Override
	public void setVariableStore(IVariableStore store) {
		this.store = store;
	}

	@Override
	public void setValue(String name, Object value) {
		store.setValue(name, value);
	}

	@Override
	public Collection<String> getVariableNames() {
		if (getParent() == null)
			return store.getVariableNames();

		// Local names come first, then the parents'; the ArrayList keeps duplicates when a name is
		// shadowed.
		Collection<String> names = new ArrayList<String>(store.getVariableNames());
		names.addAll(getParent().getVariableNames());
		return names;
	}
	
	@Override
	public Collection<String> getLocalNames() {
		// A read-only view of the store's names.
		return Collections.unmodifiableCollection(store.getVariableNames());
	}

	@Override
	public void mergeFrom(IVariableScope from, boolean overwrite) {
		Collection<String> local = getLocalNames();
		for (String name : from.getLocalNames()) {
			// Without overwrite, any name already local is kept, even one whose value is null; the
			// copied value may itself be null.
			if (overwrite || !local.contains(name)) {
				setValue(name, from.findLocalValue(name));
			}
		}
	}

}
