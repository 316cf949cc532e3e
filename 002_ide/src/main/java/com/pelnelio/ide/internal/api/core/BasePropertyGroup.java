/*
 * Presents an MPropertyGroup model node as an IPropertyGroup and turns its model children into
 * live properties and subgroups through a PropertyRegistry. Each accessor walks the model's
 * children, or its include ids, and asks the registry to realize or look up every entry. Entries
 * the registry answers with null are dropped, so the returned arrays can be shorter than the model
 * lists. This class keeps no cache, so every call goes back to the registry.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IPropertyGroup;
import com.pelnelio.ide.internal.api.core.model.MDescribable;
import com.pelnelio.ide.internal.api.core.model.MProperty;
import com.pelnelio.ide.internal.api.core.model.MPropertyGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base implementation for {@link IPropertyGroup}
 */
public class BasePropertyGroup extends BaseDescriptor implements IPropertyGroup {

	/**
	 * Enclosing group given at construction; it is never reassigned and getParent returns it
	 * unchanged.
	 */
	private IPropertyGroup parent;

	public BasePropertyGroup(IPropertyGroup parent, MPropertyGroup desc) {
		super(desc);
		this.parent = parent;
	}

	@Override
	public IPropertyGroup getParent() {
		return parent;
	}
	
	@Override
	protected String getDefaultPropertyScope() {
		// Groups report "core" as their default property scope, where BaseType reports "type".
		return "core";
	}
	
	@Override
	public MPropertyGroup getModel() {
		return (MPropertyGroup)super.getModel();
	}
	
	@Override
	public IProperty[] getProperties() {
		PropertyRegistry registry = getRegistry();
		List<IProperty> props = new ArrayList<>(getModel().getChildren().size());
		for (MDescribable desc : getModel().getChildren()) {
			if (desc instanceof MProperty) {
				// A child the registry cannot realize comes back as null and is skipped rather
				// than failing the whole call.
				IProperty prop = registry.realizeProperty((MProperty)desc);
				if (prop != null)
					props.add(prop);
			}
		}
		return props.toArray(new IProperty[props.size()]);
	}

	@Override
	public IPropertyGroup[] getPropertyGroups() {
		PropertyRegistry registry = getRegistry();
		List<IPropertyGroup> groups = new ArrayList<>(getModel().getGroups().size());
		for (MDescribable desc : getModel().getChildren()) {
			if (desc instanceof MPropertyGroup) {
				IPropertyGroup group = registry.realizePropertyGroup((MPropertyGroup)desc);
				if (group != null)
					groups.add(group);
			}
		}
		return groups.toArray(new IPropertyGroup[groups.size()]);
	}

	@Override
	public IPropertyGroup[] getIncludedPropertyGroups() {
		PropertyRegistry registry = getRegistry();
		List<IPropertyGroup> groups = new ArrayList<>(1);
		// Includes are group ids, not model nodes, so they are looked up rather than realized; an
		// id that resolves to nothing is silently left out.
		for (String incl : getModel().getIncludes()) {
			IPropertyGroup group = registry.findPropertyGroup(incl);
			if (group != null)
				groups.add(group);
		}
		return groups.toArray(new IPropertyGroup[groups.size()]);
	}

	@Override
	public IProperty findProperty(String id) {
		PropertyRegistry registry = getRegistry();
		for (MDescribable desc : getModel().getChildren()) {
			if (desc instanceof MProperty) {
				IProperty prop = registry.realizeProperty((MProperty)desc);
				// Matches either the property's name or its id, and the first match in child order
				// wins; only direct children are searched, not subgroups or included groups.
				if (prop != null && (prop.getName().equals(id) || prop.getId().equals(id)))
					return prop;
			}
		}
		return null;
	}

	@Override
	public PropertyRegistry getRegistry() {
		PropertyRegistry registry = (PropertyRegistry)super.getRegistry();
		// Descriptors built without a registry still work, because they fall back to the shared
		// PropertyRegistry.INSTANCE.
		if (registry == null)
			registry = PropertyRegistry.INSTANCE;
		return registry;
	}
	
	
}
