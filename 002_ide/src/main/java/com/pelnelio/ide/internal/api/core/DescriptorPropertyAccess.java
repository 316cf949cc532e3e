/*
 * Keeps a descriptor's property values as strings in a map keyed by property id, and uses the
 * mapper to turn short names into qualified ids. With no initial map it starts on the shared empty
 * map, which marks it as read-only. The first set, unset, copyFrom or clear replaces that with the
 * context descriptor's model map. copyInto clones this access object and binds the clone to
 * another descriptor.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IType;
import com.pelnelio.ide.core.IWriteableDescriptor;

import java.util.Collections;
import java.util.Map;

/**
 * Implementation of property access that uses an underlying property map
 */
public class DescriptorPropertyAccess extends BaseStringStoredPropertyAccess {

	/**
	 * Holds either the shared empty map, which ensureWritableProperties checks by identity, or a
	 * synchronized wrapper.
	 */
	private Map<String, String> properties;
	
	public DescriptorPropertyAccess(IPropertyMapper<IProperty, IType> propertyMapper, Map<String, String> properties,
			IDescriptor context) {
		super(propertyMapper, context);
		
		if (properties == null) {
			this.properties = Collections.emptyMap();
		} else {
			this.properties = Collections.synchronizedMap(properties);
		}
	}

	@Override
	public boolean isDefinedLocally(String id) {
		IProperty prop = getMapper().findProperty(id);
		// If the mapper knows the id, for example a short name, the property's qualified id is
		// used as the key instead.
		return this.properties.containsKey(prop != null ? prop.getId() : id);
	}

	@Override
	public String[] getLocallyDefinedPropertyKeys() {
		return properties.keySet().toArray(new String[properties.keySet().size()]);
	}

	@Override
    protected String doGetLocalValueString(IProperty property, String id) {
	    String value = properties.get(id);
		if (value != null) {
			return value;
		} else {
			return null;
		}
    }
	
	@Override
	protected String doSetLocalValueString(IProperty property, String id,
			String value) {
		ensureWritableProperties();
	    return properties.put(id, value);
    }
	
	/**
	 * Requires the context to be a BaseDescriptor, because its model map becomes the backing
	 * store.
	 */
	private synchronized void ensureWritableProperties() {
		if (this.properties == Collections.<String, String>emptyMap()) {
			this.properties = ((BaseDescriptor) getContext()).mdesc.getProperties().map();
			if (this.properties == null) {
				this.properties = Collections.emptyMap();
			} else {
				this.properties = Collections.synchronizedMap(this.properties);
			}
		}
	}
	
	@Override
	protected boolean doUnsetValueString(IProperty property, String id) {
		ensureWritableProperties();
		if (this.properties.remove(id) != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void copyFrom(Map<String, String> properties) {
		ensureWritableProperties();
		this.properties.putAll(properties);
	}

	@Override
	public void clear() {
		// The superclass is cleared first, and then the local map is made writable and emptied.
		super.clear();
		ensureWritableProperties();
		this.properties.clear();
	}
	
	@Override
	public Map<String, String> getRawPropertyMap() {
		// Read-only view of the live map, so later writes show through it.
		return Collections.unmodifiableMap(properties);
	}

	/**
	 * To copy the properties from this object into another descriptor, we have to initialize the other
	 * descriptor properly, and in this process empty out its property map.
	 */
	@Override
	public synchronized void copyInto(IWriteableDescriptor copyDescriptor) {
		DescriptorPropertyAccess copy = (DescriptorPropertyAccess) this.clone();
		copy.setContext(copyDescriptor);
		// The clone reads the target descriptor's own model map, not this object's entries.
		copy.properties = ((BaseDescriptor) copyDescriptor).mdesc.getProperties().map();
		if (copy.properties == null) {
			copy.properties = Collections.emptyMap();
		}
		((BaseDescriptorImpl) copyDescriptor).setPropertyAccess(copy);
	}

}
