/*
 * Records an ordered set of environment operations keyed by variable name, where a null value
 * marks a variable for removal and a later operation on the same name replaces the earlier one.
 * Callers build the block with define, undefine or apply, then applyTo replays the operations onto
 * a Properties environment. Every method synchronizes on the map itself except copy, which
 * iterates without the lock.
 */
package com.pelnelio.ide.internal.api.process.core.env;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class EnvironmentModifierBlock implements IEnvironmentModifierBlock {
	/**
	 * Insertion-ordered, so getOperations and applyTo replay names in the order they were first
	 * added; putting an existing name again keeps its original position.
	 */
	protected Map<String, IEnvironmentOperation> map = new LinkedHashMap<String, IEnvironmentOperation>();

	public EnvironmentModifierBlock() {
		super();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((map == null) ? 0 : map.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EnvironmentModifierBlock other = (EnvironmentModifierBlock) obj;
		if (map == null) {
			if (other.map != null)
				return false;
		} else if (!map.equals(other.map))
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		boolean first = true;
		for (Map.Entry<String, IEnvironmentOperation> op : map.entrySet()) {
			if (first)
				first = false;
			else
				builder.append(',');
			builder.append(op.getValue());
		}
		return builder.toString();
	}

	@Override
	public IEnvironmentOperation define(String name, String value) {
		IEnvironmentOperation operation = new EnvironmentOperation(name, value); 
		synchronized (map) {
			map.put(name, operation);	
		}
		return operation;
	}

	@Override
	public IEnvironmentOperation findOperation(String name) {
		synchronized (map) {
			return map.get(name);	
		}
	}

	@Override
	public IEnvironmentOperation[] getOperations() {
		synchronized (map) {
			// Returns a snapshot array, so callers can iterate it while the block keeps changing.
			return map.values().toArray(new IEnvironmentOperation[map.values().size()]);	
		}
	}

	@Override
	public IEnvironmentOperation undefine(String name) {
		// The null value is the marker that applyTo and copy treat as removal.
		IEnvironmentOperation operation = new EnvironmentOperation(name, null); 
		synchronized (map) {
			map.put(name, operation);	
		}
		return operation;
	}

	@Override
	public void clear() {
		synchronized (map) {
			map.clear();
		}
	}

	@Override
	public void remove(IEnvironmentOperation operation) {
		synchronized (map) {
			map.remove(operation.getName());	
		}
	}

	@Override
	public void remove(String name) {
		synchronized (map) {
			map.remove(name);	
		}
	}

	@Override
	public IEnvironmentModifierBlock copy() {
		IEnvironmentModifierBlock destination = new EnvironmentModifierBlock();
		for (IEnvironmentOperation variable : map.values()) {
			// Rebuilds fresh operation objects rather than sharing them, so setValue on the copy's
			// operations leaves this block untouched.
			if (variable.getValue() != null) {
				destination.define(variable.getName(), variable.getValue());
			} else {
				destination.undefine(variable.getName());
			}				
		}
		return destination;
	}

	@Override
	public void apply(IEnvironmentOperation operation) {
		synchronized (map) {
			// Stores the caller's operation object itself, so a later setValue on that object
			// changes this block too.
			map.put(operation.getName(), operation);	
		}
	}

	@Override
	public void apply(IEnvironmentModifierBlock block) {
		// Iterates a snapshot of the other block; for a name present in both, the other block's
		// operation wins.
		for (IEnvironmentOperation operation : block.getOperations())
			apply(operation);
	}

	@Override
	public void applyTo(Properties env) {
		for (IEnvironmentOperation operation : getOperations()) {
			// Example: operations PATH=/bin then HOME=null put PATH into env and remove HOME from
			// it.
			if (operation.getValue() == null)
				env.remove(operation.getName());
			else
				env.put(operation.getName(), operation.getValue());
		}
	}

}
