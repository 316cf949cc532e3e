package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IType;
import com.pelnelio.ide.internal.api.core.model.MDescribable;
import com.pelnelio.ide.internal.api.core.model.MProperty;
import com.pelnelio.ide.internal.api.core.model.MPropertyGroup;
import com.pelnelio.ide.internal.core.Activator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DescriptorPropertyMapper implements IPropertyMapper<IProperty, IType> {
	private String propertyScope;
	private String label;
	private Map<String, IProperty> shortNamePropertyLookup;
	private Map<String, IProperty> qualIdPropertyLookup;
	private Set<String> scannedGroups;
	private boolean includingGroups;

	public DescriptorPropertyMapper(String propertyScope, String label) {
		this.propertyScope = propertyScope;
		this.label = label;
	}
	
	protected String getPropertyScope() {
		return propertyScope;
	}
	
	public void setHandleIncludingGroups(boolean including) {
		if (includingGroups != including) {
			/* any change discards pre-initialized lookup map */
			shortNamePropertyLookup = null;
			includingGroups = including;
		}
	}
	
	/**
	 * Lazy build, keyed only on shortNamePropertyLookup being non-null. The field is set before
	 * gathering, so the reentrant calls from registerProperty and findProperty on the same thread
	 * return at once instead of rebuilding.
	 */
	protected synchronized void ensurePropertyMap() {
		if (shortNamePropertyLookup != null) {
			/* already initialized */
			return;
		}
		
		shortNamePropertyLookup = new HashMap<String, IProperty>(1);
		qualIdPropertyLookup = new HashMap<String, IProperty>(1);
		scannedGroups = new HashSet<String>();
		
		/* get associated property group and gather properties
		 * - falls back to the 'core' property group if the scope has none */
		String scope = getPropertyScope();
		MPropertyGroup propertyGroup = PropertyRegistry.INSTANCE.findMPropertyGroup(scope);
		if (propertyGroup == null) {
			Activator.reporter.logWarning("no property group named: " + scope, ExceptionUtils.newMinimalStackException());
			propertyGroup = PropertyRegistry.INSTANCE.findMPropertyGroup("core");
		}
		if (propertyGroup != null) {
			gatherProperties(propertyGroup);
		}
		
		/* if we're pulling in all the property groups, then also scan for property groups
		 * explicitly INCLUDING those we already have */
		if (includingGroups) {
			for (MPropertyGroup includingGroup : PropertyRegistry.INSTANCE.getAllMPropertyGroups()) {
				// Both the requested scope and the id of the group actually used are matched,
				// because the two differ after the core fallback.
				if (includingGroup.getIncludes().contains(scope) ||
						(propertyGroup != null && includingGroup.getIncludes().contains(propertyGroup.getId()))) {
					gatherProperties(includingGroup);
				}
			}
		}
		
		/* generate warning if 'core' was not included */
		if (!shortNamePropertyLookup.containsKey("autoEnable") && //$NON-NLS-1$
				!shortNamePropertyLookup.containsKey("hidden")) { //$NON-NLS-1$
			Activator.reporter.logWarning("descriptor " + label + " should include the 'core' propertyGroup");
		}
	}

	private void gatherProperties(MPropertyGroup propertyGroup) {
		/* recursive self call protection - if this group has been processed, skip it */
		if (!scannedGroups.add(propertyGroup.getId())) {
			return;
		}

		/* for each included group */
		for (String includeName : propertyGroup.getIncludes()) {
			MPropertyGroup include = PropertyRegistry.INSTANCE.findMPropertyGroup(includeName);
			if (include == null) {
				continue;
			}
			
			/* recursive include processing for sub groups */
			gatherProperties(include);
		}
		
		/* for each property in current group */
		for (MDescribable mprop : propertyGroup.getChildren()) {
			IProperty property = resolveProperty((MProperty) mprop);
			registerProperty(property);
		}
		
		/* for each actual group (in case there are more/private properties) */
		for (MPropertyGroup actualGroup : propertyGroup.getGroups()) {
			/* recursive call to gather */
			gatherProperties(actualGroup);
		}

	}
	
	@Override
	public void registerProperty(IProperty property) {
		ensurePropertyMap();
		IProperty old = shortNamePropertyLookup.put(property.getName(), property);
		if (old != null && old != property) {
			Activator.reporter.logWarning("short property " + property.getName() + " is not unique in " + label
					+ "; " + old.getId() + " vs. " + property.getId());
		}
		qualIdPropertyLookup.put(property.getId(), property);

		// Scoped alias, for example scope "board" and name "hidden" giving "board.hidden". It
		// never replaces a property whose qualified id is already that string.
		String scopedId = getPropertyScope() + '.' + property.getName();
		IProperty exist = qualIdPropertyLookup.get(scopedId);
		/* do not overwrite existing - uniqueness already checked above */
		if (exist == null) {
			qualIdPropertyLookup.put(scopedId, property);
		}
	}
	
	protected IProperty resolveProperty(MProperty mproperty) {
		if (mproperty == null) {
			return null;
		}
		String id = mproperty.getId();
		if (id == null) {
			throw new IllegalArgumentException("null id on " + mproperty);
		}

		/* first find property for Id */
		IProperty property = findProperty(id);
		if (property == null) {
			/* if not, try to create new one */
			property = PropertyRegistry.INSTANCE.realizeProperty(mproperty);
		}
		return property;
	}

	@Override
	public IProperty findProperty(String propertyKey) {
		if (propertyKey == null) {
			return null;
		}
		
		ensurePropertyMap();

		/* try full key */
		IProperty property = qualIdPropertyLookup.get(propertyKey);
		if (property == null) {
			/* try short key */
			property = shortNamePropertyLookup.get(propertyKey);
			if (property == null) {
				/* last ditch: short key after last . */
				int idx = propertyKey.lastIndexOf('.');
				if (idx > 0) {
					property = shortNamePropertyLookup.get(propertyKey.substring(idx + 1));
				}
			}
		}

		/* if we still haven't found it, try the parent mapper. */
		if (property == null) {
			IPropertyMapper<IProperty, IType> mapper = getParentMapper();
			if (mapper != null) {
				property = mapper.findProperty(propertyKey);
			}
		}

		return property;
    }
	
	/**
	 * This method is to allow specializations to allow "local variables" in their property registries.
	 */
	protected IPropertyMapper<IProperty, IType> getParentMapper() {
		return null;
	}

	@Override
	public IType findPropertyType(String propertyKey) {
		ensurePropertyMap();
		IProperty property = findProperty(propertyKey);
		if (property != null) {
			return property.getType();
		} else {
			return null;
		}
	}

	@Override
	public IProperty[] getAllProperties() {
		ensurePropertyMap();
		// Scoped aliases point at the same instance, so one property can appear more than once in
		// the array.
		return qualIdPropertyLookup.values().toArray(new IProperty[qualIdPropertyLookup.size()]);
	}
}
