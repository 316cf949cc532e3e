/*
 * Wraps a property map received from the target as a context, reading the ID, Name and ParentID
 * from fixed keys of that map. The constructor copies the entries into its own map, so later
 * changes to the caller's map are not seen here. getProperties returns that internal map itself,
 * so edits made through it change this context. Equality and hash use only ID and ParentID, so two
 * contexts that differ only in other properties compare equal.
 */
package com.pelnelio.ide.internal.api.tcf.services;

import com.pelnelio.ide.tcf.services.ISLSService;

import java.util.HashMap;
import java.util.Map;

public class BaseContext implements ISLSService.Context {
	final protected Map<String,Object> props = new HashMap<String,Object>();
	
	/**
	 * putAll throws NullPointerException on a null map, so callers must pass a map, even an empty
	 * one.
	 */
	public BaseContext(Map<String,Object> props) {
		this.props.putAll(props);
	}

	@Override
	public String toString() {
		return "Context " + getID() + " (" + getName() + ") : " + getProperties();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((getID() == null) ? 0 : getID().hashCode());
		result = prime * result
				+ ((getParentID() == null) ? 0 : getParentID().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Accepts any Context implementation, since the comparison goes only through getID and
		// getParentID.
		if (!(obj instanceof ISLSService.Context))
			return false;
		ISLSService.Context other = (ISLSService.Context) obj;
		if (getID() == null) {
			if (other.getID() != null)
				return false;
		} else if (!getID().equals(other.getID()))
			return false;
		if (getParentID() == null) {
			if (other.getParentID() != null)
				return false;
		} else if (!getParentID().equals(other.getParentID()))
			return false;
		return true;
	}

	@Override
	public Map<String, Object> getProperties() {
		return props;
	}
	
	@Override
	public Object getProperty(String propertyId) {
		return props.get(propertyId);
	}
	
	@Override
	public String getID() {
		// Casts the raw value, so a non-String under "ID" throws ClassCastException; a missing key
		// gives null.
		return (String)props.get("ID");
	}
	
	@Override
	public String getName() {
		return (String)props.get("Name");
	}
	
	@Override
	public String getParentID() {
		return (String)props.get("ParentID");
	}
	
	
}
