/*
 * Property access for a descriptor entity that layers the entity's own properties over those of
 * the descriptor it belongs to. Each query consults the entity's values first and then the
 * descriptor's: boolean checks are OR'd, key lists are unioned and raw maps are merged. The
 * context passed to the constructor must be an IDescriptorEntity, because getDescriptor and
 * getParentAccess cast it on every call.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IPropertyAccess;
import com.pelnelio.ide.core.IType;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class DescriptorEntityPropertyAccess extends DescriptorPropertyAccess {

	public DescriptorEntityPropertyAccess(IPropertyMapper<IProperty, IType> mapper, Map<String, String> properties, IDescriptorEntity<?> context) {
		super(mapper, properties, context);
	}
	
	@Override
	public boolean isDefinedLocally(final String key) {
		return super.isDefinedLocally(key) || getDescriptor().getPropertyAccess().isDefinedLocally(key);
	}
	
	@Override
	public String[] getLocallyDefinedPropertyKeys() {
		Set<String> keys = new HashSet<String>();
		keys.addAll(Arrays.asList(super.getLocallyDefinedPropertyKeys()));
		keys.addAll(Arrays.asList(getDescriptor().getPropertyAccess().getLocallyDefinedPropertyKeys()));
		// The HashSet removes duplicate keys but leaves their order unspecified.
		// getNonDefaultPropertyKeys instead uses a LinkedHashSet, which lists entity keys first
		// and then keys found only on the descriptor.
		return keys.toArray(new String[keys.size()]);
	}

	@Override
	public boolean isValueNonDefault(final String id) {
		return super.isValueNonDefault(id) || getDescriptor().getPropertyAccess().isValueNonDefault(id);
	}

	@Override
	public String[] getNonDefaultPropertyKeys() {
		Set<String> keys = new LinkedHashSet<String>();
		keys.addAll(Arrays.asList(super.getNonDefaultPropertyKeys()));
		keys.addAll(Arrays.asList(getDescriptor().getPropertyAccess().getNonDefaultPropertyKeys()));
		return keys.toArray(new String[keys.size()]);
	}
	
	private IDescriptor getDescriptor() {
		return ((IDescriptorEntity<?>) getContext()).getDescriptor();
	}

	@Override
	public IPropertyAccess getParentAccess() {
		return ((IDescriptorEntity<?>) getContext()).getDescriptor().getPropertyAccess();
	}
	
	@Override
	public Map<String, String> getRawPropertyMap() {
		Map<String, String> myMap = super.getRawPropertyMap();
		Map<String, String> descMap = getDescriptor().getPropertyAccess().getRawPropertyMap();
		// When one side is empty, the other side's map is returned as is, not copied. Only when
		// both sides have entries is a new map built, with entity values overriding the
		// descriptor's. For example, descriptor {a=1,b=2} and entity {b=3} give {a=1,b=3}.
		if (myMap.isEmpty()) {
			return descMap;
		} else if (descMap.isEmpty()) {
			return myMap;
		} else {
			Map<String, String> fullMap = new HashMap<String, String>(descMap);
			fullMap.putAll(myMap);
			return fullMap;
		}
	}

	@Override
	protected String doGetLocalValueString(IProperty property, String id) {
		String value = super.doGetLocalValueString(property, id);
		// The fallback applies only to keys the descriptor defines locally, so values the
		// descriptor itself inherits are not returned as the entity's local value.
		if (value == null && getDescriptor().getPropertyAccess().isDefinedLocally(id)) {
			value = getDescriptor().getPropertyAccess().getLocalValueString(id);
		}
		return value;
	}

}
