package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IPropertyAccess;
import com.pelnelio.ide.core.IPropertyAccessListener;
import com.pelnelio.ide.core.IType;
import com.pelnelio.ide.internal.core.Activator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Base implementation for IPropertyAccess using {@link #doGetLocalValueString(IProperty, String)} to
 * retrieve property values.
 */
public abstract class BaseStringStoredPropertyAccess extends BasePropertyAccess {
	
	private IDescriptor context;

	public BaseStringStoredPropertyAccess(IPropertyMapper<IProperty, IType> mapper, IDescriptor context) {
		super(mapper);
		this.context = context;
	}

	public IDescriptor getContext() {
		return context;
	}
	
	protected void setContext(IDescriptor context) {
		this.context = context;
	}

	@Override
	public boolean isValueNonDefault(String id) {
		// Starts at this access itself, so a value defined locally or on any ancestor counts as
		// non-default. Only a key defined at no level returns false.
		for (IPropertyAccess access = this; access != null; access = access.getParentAccess()) {
			if (access.isDefinedLocally(id)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String[] getNonDefaultPropertyKeys() {
		Set<String> allKeys = null;
		String[] localKeys = getLocallyDefinedPropertyKeys();
		// With no parent, the local key array is returned as is. The set is built only once a
		// parent exists, and it merges keys defined at several levels into one entry.
		for (IPropertyAccess access = getParentAccess(); access != null; access = access.getParentAccess()) {
			String[] parKeys = access.getLocallyDefinedPropertyKeys();
			if (allKeys == null)
				allKeys = new HashSet<>(Arrays.asList(localKeys));
			
			allKeys.addAll(Arrays.asList(parKeys));
		}
		return allKeys != null ? allKeys.toArray(new String[allKeys.size()]) : localKeys;
	}
	
	/**
	 * Get the property value as String from the local store
	 * 
	 * @param property the property, possibly <code>null</code>
	 * @param id the property key to retrieve the value for
	 * 
	 * @return the property value as String or <code>null</code> if the property was not defined locally
	 */
	protected abstract String doGetLocalValueString(IProperty property, String id);


	/**
	 * This implementation traverses up the property hierarchy using {@link IPropertyAccess#getLocalValueString(String)}.
	 * Subclasses can override if they support locally managed properties.
	 */
	protected String doGetParentValueString(String id) {
		IPropertyAccess access = getParentAccess();
		String value = null;
		// The nearest ancestor that defines the key wins. Null means no ancestor defines it, and
		// the caller then falls back to the defaults.
		while (access != null) {
			if (access.isDefinedLocally(id)) {
				value = access.getLocalValueString(id);
				break;
			}
			access = access.getParentAccess();
		}
		
		return value;
	}
	
	/**
	 * Common implementation to retrieve property values
	 * 
	 * @param key the property key
	 * @param local flag indicating to not traverse up the hierarchy
	 * @param resolve flag indicating to return the resolved (typed) value
	 * @return the value
	 */
	protected final Object getValue(String key, boolean local, boolean resolve) {
		IProperty property = mapper.findProperty(key);
		// Unknown keys are only warned about when a typed value is requested. Raw string reads
		// stay quiet.
		if (property == null && resolve)
			warnUnknownProperty(key);
		
		String id = property != null ? property.getId() : key;
		return doGetValue(property, id, local, resolve);
	}
	
	/**
	 * Get the value for the given property id
	 * @param property the property
	 * @param id the property ID to retrieve the value for
	 * @param local flag indicating to not traverse up the hierarchy
	 * @param resolve flag indicating to return the resolved (typed) value
	 * @return the value, either the local one, {@link #doGetParentValueString(String)} or the default.
	 */
	protected Object doGetValue(IProperty property, String id, boolean local, boolean resolve) {
		// Lookup order is the local store, then the ancestors unless local is set, then the
		// property's default literal, then its type's default literal. An unknown key gets no
		// default and can yield null.
		String value = doGetLocalValueString(property, id);
		if (value == null && !local)
			value = doGetParentValueString(id);
		if (value == null && property != null) {
			value = property.getDefaultValueLiteral();
			if (value == null)
				value = property.getType().getDefaultValueLiteral();
		}
		// Without a known property there is no type to convert to, so the raw string is returned
		// even when resolve is set.
		if (resolve && property != null) {
			return PropertyConversionUtils.createValue(property, value, context);			
		} else {
			return value;
		}
	}

	private void warnUnknownProperty(String key) {
		if (warn) {
			String scope = ((IDescriptorInternal)context).getPropertyScope();
			Set<String> groupBugs = bugMeNotScopeMap.get(scope);
			if (groupBugs == null) {
				groupBugs = new HashSet<>();
				bugMeNotScopeMap.put(scope, groupBugs);
			}
			// Set.add returns false for a key already seen, so each unknown key is logged once per
			// scope.
			if (groupBugs.add(key))
				Activator.reporter.logWarning("undefined property " + key + " accessed on " + context + "; ensure the property is registered or defined in the propertySupport extension", ExceptionUtils.newMinimalStackException());
		}		
	}
	
	@Override
	public final String getValueString(String key) {
		return (String)getValue(key, false, false);
	}

	@Override
	public final String getLocalValueString(String key) {
		return (String)getValue(key, true, false);
	}
	
	@Override
	public Object getValue(String key) {
		return getValue(key, false, true);
	}
	
	@Override
	public Object getLocalValue(String key) {
		return getValue(key, true, true);
	}

	@Override
	public final Object setValue(String key, Object value) throws IllegalArgumentException {
		IProperty property = mapper.findProperty(key);
		String propertyId = property != null ? property.getId() : key;

		Object oldValue;
		String prevStr = null;
		try {
			// The old value is read before the write so listeners can compare. A value that fails
			// conversion falls back to the property default instead of aborting the set.
			oldValue = doGetValue(property, propertyId, false, true);
		} catch (IllegalArgumentException | UnsupportedOperationException e) {
			oldValue = (property != null) ? property.getDefaultValue() : null;
		}
		
		String propKey;
		String valStr;
		if (property == null) {
			warnUnknownProperty(key);
			propKey = key;
			// Unknown keys are stored via toString, and a null value is stored as the empty string
			// rather than unsetting the key.
			valStr = value != null ? value.toString() : "";
		} else {
			propKey = property.getId();
			valStr = PropertyConversionUtils.stringizeValue(property, value, context);
		}
		prevStr = doSetLocalValueString(property, propKey, valStr);
		
		// The new value is re-read only when someone listens. An event fires only if the resolved
		// value changed, so writing "1" over an inherited "1" sends nothing.
		if (!listeners.isEmpty()) {
			Object newValue = doGetValue(property, propertyId, false, true);
			
			if (!ObjectUtils.equals(oldValue, newValue)) {
				IPropertyAccessListener.ValueChangedEvent event = new IPropertyAccessListener.ValueChangedEvent(context, property, propertyId, oldValue, newValue, false);
				fireEvent(event);
			}
		}
			
		// Known properties return the resolved previous value, which may be inherited or a
		// default. Unknown keys return the previously stored local string, or null.
		if (property != null)
			return oldValue;
		else 
			return prevStr;
	}
	
	/**
	 * Set the value of the property as String and return the previously stored value of this property
	 * or <code>null</code> if the property was not previously defined.
	 * 
	 * @param property the property
	 * @param key the key of the property to set the value for
	 * @param value the new value
	 * @return the previous value or null
	 */
	protected abstract String doSetLocalValueString(IProperty property, String key, String value);

	@Override
	public boolean unset(String key) {
		IProperty property = mapper.findProperty(key);
		String propertyId = property != null ? property.getId() : key;
		Object oldValue = null;
		// The value is compared before and after, as in setValue, and the event is flagged as an
		// unset.
		if (!listeners.isEmpty())
			oldValue = doGetValue(property, propertyId, false, true);

		boolean wasSet = doUnsetValueString(property, propertyId);
		
		if (!listeners.isEmpty()) {
			Object newValue = doGetValue(property, propertyId, false, true);
			if (!ObjectUtils.equals(oldValue, newValue)) {
				IPropertyAccessListener.ValueChangedEvent event = new IPropertyAccessListener.ValueChangedEvent(context, property, propertyId, oldValue, newValue, true);
				fireEvent(event);
			}
		}
		return wasSet;
	}

	/**
	 * Unset value of the given property; if the property cannot be found or no value is currently
	 * defined for it, no action is taken.
	 * 
	 * @return whether a value was set before
	 */
	protected abstract boolean doUnsetValueString(IProperty property, String key);

	@Override
	public void copyFrom(IPropertyAccess propertyAccess) {
		copyFrom(propertyAccess.getRawPropertyMap());
	}

}
