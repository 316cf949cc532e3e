/*
 * Tracks which property groups count as generic build option groups, filling the set from an
 * extension point. Two element kinds are handled: one names a group directly, and the other names
 * a provider class whose instance registers or removes groups itself. Groups are stored by ID as
 * model objects and are realized through the property registry on each query. findGenericOption
 * resolves a tool ID and an option ID to a property only when the tool ID is a registered group
 * and the property's parent has that same ID.
 */
package com.pelnelio.ide.internal.project.core.model.options;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IPropertyGroup;
import com.pelnelio.ide.internal.api.core.ClassUtils;
import com.pelnelio.ide.internal.api.core.PropertyRegistry;
import com.pelnelio.ide.internal.api.core.extensions.ExtensionManager;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionElementHandler;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManager;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManagerHolder;
import com.pelnelio.ide.internal.api.core.model.MPropertyGroup;
import com.pelnelio.ide.internal.api.project.core.model.options.IGenericBuildOptionsProvider;
import com.pelnelio.ide.internal.api.project.core.model.options.IGenericBuildOptionsRegistry;
import com.pelnelio.ide.internal.project.core.model.Activator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class GenericBuildOptionsRegistry
		implements
			IGenericBuildOptionsRegistry, IExtensionManagerHolder {

	protected static final String CONVERTER_ELEMENT = "converter";
	protected static final String OPTIONS_GROUP = "optionsGroup";
	protected static final String OPTIONS_CLASS = "optionsClass";
	protected static final String ATTR_PROPERTY_GROUP = "propertyGroup";
	protected static final String ATTR_CLASS = "class";

	/**
	 * Drives the two element handlers that the constructor sets up.
	 */
	private IExtensionManager extMgr;
	/**
	 * Keyed by group ID; because this is a HashMap, query results come out in no fixed order.
	 */
	private Map<String, MPropertyGroup> optionGroups = new HashMap<>();

	public static GenericBuildOptionsRegistry create() {
		// The extension point is named under this plug-in's ID.
		return new GenericBuildOptionsRegistry(new ExtensionManager(Activator.ID,
				"genericBuildOptionsSupport", null));
	}

	private GenericBuildOptionsRegistry(IExtensionManager extensionManager) {
		this.extMgr = extensionManager;

		extMgr.addHandler(OPTIONS_GROUP, new IExtensionElementHandler() {

			@Override
			public void handle(IConfigurationElement element, boolean added, Object context)
					throws Exception {
				// The same attribute names the group on both add and remove.
				String propGroupName = element.getAttribute(ATTR_PROPERTY_GROUP);
				if (added) {
					registerOptionGroup(propGroupName);
				} else {
					removeOptionGroup(propGroupName);
				}
			}
		});

		extMgr.addHandler(OPTIONS_CLASS, new IExtensionElementHandler() {

			@Override
			public void handle(IConfigurationElement element, boolean added, Object context)
					throws Exception {
				String className = element.getAttribute(ATTR_CLASS);
				String namespaceIdentifier = element.getDeclaringExtension()
						.getNamespaceIdentifier();
				// The class is loaded from the bundle that declared the extension and is then
				// built with its no-argument constructor.
				Class<?> klass = ClassUtils.loadClass(namespaceIdentifier, className, null);
				IGenericBuildOptionsProvider provider = (IGenericBuildOptionsProvider) klass
						.newInstance();
				// Removal calls removeGroups on a newly built instance, not on the instance that
				// registered the groups.
				if (added) {
					provider.registerGroups();
				} else {
					provider.removeGroups();
				}
			}
		});
	}

	public IExtensionManager getExtensionManager() {
		return extMgr;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelnelio.ide.internal.api.project.core.model.options.IGenericBuildOptionsRegistry
	 * #getAllOptionGroups()
	 */
	@Override
	public IPropertyGroup[] getAllOptionGroups() {
		List<IPropertyGroup> groups = new ArrayList<>();
		for (MPropertyGroup mpg : optionGroups.values()) {
			// Groups that fail to realize are skipped rather than returned as null entries.
			IPropertyGroup group = PropertyRegistry.INSTANCE.realizePropertyGroup(mpg);
			if (group != null) {
				groups.add(group);
			}
		}
		return groups.toArray(new IPropertyGroup[groups.size()]);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelnelio.ide.internal.api.project.core.model.options.IGenericBuildOptionsRegistry
	 * #getAllOptions()
	 */
	@Override
	public IProperty[] getAllOptions() {
		List<IProperty> props = new ArrayList<>();
		for (MPropertyGroup mpg : optionGroups.values()) {
			IPropertyGroup group = PropertyRegistry.INSTANCE.realizePropertyGroup(mpg);
			if (group != null) {
				// The options of every realized group are flattened into one array.
				props.addAll(Arrays.asList(group.getProperties()));
			}
		}
		return props.toArray(new IProperty[props.size()]);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelnelio.ide.internal.api.project.core.model.options.IGenericBuildOptionsRegistry
	 * #registerOptionGroup(java.lang.String)
	 */
	@Override
	public void registerOptionGroup(String groupId) {
		MPropertyGroup group = PropertyRegistry.INSTANCE.findMPropertyGroup(groupId);
		// An unknown group ID is logged and not stored; registering the same ID twice replaces the
		// stored group.
		if (group == null) {
			Activator.reporter.logError("no property group named '" + groupId + "' registered");
		} else {
			optionGroups.put(groupId, group);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelnelio.ide.internal.api.project.core.model.options.IGenericBuildOptionsRegistry
	 * #removeOptionGroup(java.lang.String)
	 */
	@Override
	public void removeOptionGroup(String groupId) {
		// Removing an ID that was never registered has no effect.
		optionGroups.remove(groupId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelnelio.ide.internal.api.project.core.model.options.IGenericBuildOptionsRegistry
	 * #findGenericOption(java.lang.String, java.lang.String)
	 */
	@Override
	public IProperty findGenericOption(String toolId, String optionId) {
		// The tool ID must be a registered group ID; otherwise the result is null.
		if (!optionGroups.containsKey(toolId)) {
			return null;
		}
		IProperty prop = PropertyRegistry.INSTANCE.findDescriptor(optionId);
		if (prop == null) {
			// Fallback for option IDs stored without their group prefix: toolId "compiler" with
			// optionId "opt" looks up "opt" first, then "compiler.opt".
			prop = PropertyRegistry.INSTANCE
					.findDescriptor(toolId + "." + optionId);
		}
		// A match with no parent, or one found under another group, is rejected, so a property is
		// returned only if it belongs to the requested tool's group.
		if (prop != null && (prop.getParent() == null
				|| !prop.getParent().getId().equals(toolId))) {
			return null;
		}
		return prop;
	}

}
