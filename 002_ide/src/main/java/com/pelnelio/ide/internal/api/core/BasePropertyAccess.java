/*
 * Base for property stores that map property ids through a mapper and notify registered listeners
 * of changes. Subclasses supply the raw property map, the locally defined keys and unset, and this
 * class builds the string form, clearing, cloning and comparison on top of them. Each of these can
 * also consult the parent access, which is null unless a subclass overrides getParentAccess.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IPropertyAccess;
import com.pelnelio.ide.core.IPropertyAccessListener;
import com.pelnelio.ide.core.IType;
import com.pelnelio.ide.core.IWriteablePropertyAccess;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class BasePropertyAccess
	implements
		IWriteablePropertyAccess,
		Cloneable {

	/**
	 * Shared with clones, since clone copies fields shallowly.
	 */
	protected final IPropertyMapper<IProperty, IType> mapper;
	/**
	 * Set through setWarnOnUnknownProperty; descriptor code turns it on when it configures a new
	 * access.
	 */
	protected boolean warn;
	protected ListenerList<IPropertyAccessListener> listeners = new ListenerList<>();

	public BasePropertyAccess(IPropertyMapper<IProperty, IType> mapper) {
		this.mapper = mapper;
	}

	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		boolean first = true;
		// Example: entries a=1 and b=2 print as [a=1, b=2], and the parent's string follows after
		// a new line.
		for (Map.Entry<String, String> ent : getRawPropertyMap().entrySet()) {
			if (first) {
				first = false;
			}
			else {
				sb.append(", ");
			}
			sb.append(ent.getKey()).append('=').append(ent.getValue());
		}
		sb.append(']');
		IPropertyAccess parentAccess = getParentAccess();
		if (parentAccess != null) {
			sb.append("\nParent properties: ");
			sb.append(parentAccess);

			parentAccess = parentAccess.getParentAccess();
		}
		
		return sb.toString();
	}
	
	@Override
	public IPropertyMapper<IProperty, IType> getMapper() {
		return mapper;
	}

	@Override
	public void addListener(IPropertyAccessListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(IPropertyAccessListener listener) {
		listeners.remove(listener);
	}

	@Override
	public IPropertyAccess getParentAccess() {
		return null;
	}

	@Override
	public void setWarnOnUnknownProperty(boolean warn) {
		this.warn = warn;
	}

	@Override
	public IWriteablePropertyAccess clone() {
    	try {
    		BasePropertyAccess cl = (BasePropertyAccess) super.clone();
    		// A clone starts with no listeners, so changes made to it never reach the original's
    		// listeners.
    		cl.listeners = new ListenerList<IPropertyAccessListener>();
    		return cl;
    	}
    	catch (CloneNotSupportedException e) {
    		throw new RuntimeException(e);
    	}
	}
	
	@Override
	public void clear() {
		// Only locally defined keys are unset; the parent access is not touched.
		for (String propertyId : getLocallyDefinedPropertyKeys()) {
			unset(propertyId);
		}
	}

	protected static Map<String,Set<String>> bugMeNotScopeMap = new HashMap<>();

	@Override
	public void fireEvent(IPropertyAccessListener.ValueChangedEvent event) {
		// Iterates over an array snapshot, so a listener may add or remove listeners during
		// dispatch without changing the current round.
		for (Object listener : listeners.toArray()) {
			((IPropertyAccessListener)listener).valueChanged(event);
		}
	}
	
	@Override
	public boolean equalsProperties(IPropertyAccess other) {
		if (other == null) {
			return false;
		}
		
		// The raw maps must match exactly, and then the parent chains are compared level by level;
		// a parent on only one side means the two are not equal.
		if (!getRawPropertyMap().equals(other.getRawPropertyMap())) {
			return false;
		}
		
		IPropertyAccess thisParentAccess = getParentAccess();
		
		if (thisParentAccess != null) {
			return thisParentAccess.equalsProperties(other.getParentAccess());
		}
		else {
			if (other.getParentAccess() == null) {
				return true;
			}
			else {
				return false; // (thisParent==null && otherParent!=null)
			}
		}
	}

}
