/*
 * Keeps the singleton registry of property and property-group models read from "propertySupport"
 * extension elements, and turns them into public IProperty and IPropertyGroup descriptors on first
 * request. getExtensionManager installs element handlers: a propertyGroup element builds a model
 * group and passes it as context to its nested elements, so property and includes elements attach
 * to the enclosing group, and the group's properties are then registered into the shared maps.
 * Lookups go through findMProperty/findMPropertyGroup and then
 * realizeProperty/realizePropertyGroup, which create each descriptor once and cache it. Property
 * converters are kept apart, keyed by property id and then by owner class or interface name.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IPropertyGroup;
import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.extensions.ExcludeTestPluginsFilter;
import com.pelnelio.ide.internal.api.core.extensions.ExtensionManager;
import com.pelnelio.ide.internal.api.core.extensions.ExtensionUtils;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionElementHandler;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManager;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManagerHolder;
import com.pelnelio.ide.internal.api.core.manager.BaseRegistry;
import com.pelnelio.ide.internal.api.core.manager.RegistryConfigFactory;
import com.pelnelio.ide.internal.api.core.model.IDEModelFactory;
import com.pelnelio.ide.internal.api.core.model.MDescribable;
import com.pelnelio.ide.internal.api.core.model.MProperty;
import com.pelnelio.ide.internal.api.core.model.MPropertyGroup;
import com.pelnelio.ide.internal.core.Activator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class PropertyRegistry extends BaseRegistry<IProperty> implements IExtensionManagerHolder {
    public static final PropertyRegistry INSTANCE;

    static {
        // create() runs while the class is still initializing, so INSTANCE is null for the whole
        // call, including the startup done under JUnit.
        INSTANCE = create();
    }

    private static final String PROPERTY_SUPPORT_EXTENSION_NAME = "propertySupport";

    /**
     * @return the singleton registry
     */
    public static PropertyRegistry create() {
        PropertyRegistry reg;

        if (DevModeUtils.isJUnitRunning()) {
            // Under JUnit the registry uses no element filter and starts its extension manager at
            // once; otherwise the ExcludeTestPluginsFilter is installed and startup is not
            // triggered here.
            reg = new PropertyRegistry(null);
            reg.getExtensionManager().startup();
        } else {
            reg = new PropertyRegistry(new ExcludeTestPluginsFilter());
        }

        return reg;
    }

    private IExtensionManager extMgr;

    /**
     * Holds either a ready converter instance or a bundle id and class name from which the
     * converter is instantiated on first use.
     */
    static class PropertyConverterInfo {
        public String forOwnerClassId;
        public String bundleId;
        public String propertyConverterClass;
        public IPropertyConverter propertyConverter;

        public PropertyConverterInfo(IPropertyConverter converter) {
            this.propertyConverter = converter;
        }

        public PropertyConverterInfo(String bundleId, String propertyConverterClass) {
            this.propertyConverterClass = propertyConverterClass;
            this.bundleId = bundleId;
        }

        public IPropertyConverter getPropertyConverter() {
            // If loading or instantiation fails, the error is logged and null is returned; since
            // the field stays null, every later call tries loading again.
            if (propertyConverter == null) {
                try {
                    propertyConverter = ClassUtils.loadClass(bundleId, propertyConverterClass,
                        IPropertyConverter.class).newInstance();
                } catch (Exception e) {
                    Activator.reporter.logError(new StringBuilder().append("failed to load propertyConverter ").append(
                        propertyConverterClass).append(" in ").append(bundleId).toString(), e);
                }
            }
            return propertyConverter;
        }
    }

    /**
     * Model groups in registration order; getAllPropertyGroups realizes them in this order, while
     * the two maps below index models by id.
     */
    private List<MPropertyGroup> mpropertyGroups = new ArrayList<MPropertyGroup>();
    private Map<String, MProperty> mpropertyMap = new HashMap<String, MProperty>();
    private Map<String, MPropertyGroup> mpropertyGroupMap = new HashMap<String, MPropertyGroup>();

    private static final String ELEMENT_METADATA = "metadata";

    private ITypedFilter<IConfigurationElement> extFilter;
    /**
     * Two-level lookup: property id, then owner class or interface name, to converter info; the
     * inner map is created on first registration and dropped again when its last entry is removed.
     */
    private Map<String, Map<String, PropertyConverterInfo>> propertyConverters = new HashMap<String, Map<String, PropertyConverterInfo>>();

    /**
     * All groups created within this name-space.
     */
    private Map<String, IPropertyGroup> groupMap = new HashMap<String, IPropertyGroup>();

    private PropertyRegistry(ITypedFilter<IConfigurationElement> extFilter) {
        super(RegistryConfigFactory.forDescriptor(IProperty.class, BaseProperty.class)
            .forBundle(Activator.ID)
            .withNoPreferences()
            .persistTransientDescriptors(false)
            .createRegistryConfig());
        this.extFilter = extFilter;
    }

    @Override
    public synchronized IExtensionManager getExtensionManager() {
        // Created lazily under the registry's monitor, so handlers are installed only once however
        // many threads ask.
        if (extMgr == null) {
            extMgr = new ExtensionManager(Activator.ID, PROPERTY_SUPPORT_EXTENSION_NAME, extFilter);

            /* register property groups extension handling */
            extMgr.addHandler("propertyGroup", new IExtensionElementHandler() {
                @Override
                public void handle(IConfigurationElement el, boolean added, Object context) throws Exception {
                    // Only additions are processed by this handler and the property and includes
                    // handlers; a removal event leaves registered models unchanged, unlike the
                    // converter handler.
                    if (added) {
                        // The context is the enclosing group for a nested element and null for a
                        // top-level group, which is then not linked to any parent.
                        MPropertyGroup parent = (MPropertyGroup) context;
                        MPropertyGroup group = IDEModelFactory.eINSTANCE.createMPropertyGroup();
                        if (parent != null) {
                            parent.getGroups().add(group);
                        }

                        ExtensionUtils.extractDescribable(group, el, "name");
                        ExtensionUtils.extractMetadata(group, el, null, ELEMENT_METADATA);

                        // now continue to nested tags
                        for (IConfigurationElement subEl : el.getChildren()) {
                            // Nested elements are handled with this group as context before the
                            // group is registered, so its properties are already in its children
                            // list when registerMPropertyGroup walks them.
                            extMgr.handle(subEl, added, group);
                        }

                        // Locks are taken group map first, then property map;
                        // registerMPropertyGroup expects the caller to hold both.
                        synchronized (mpropertyGroupMap) {
                            synchronized (mpropertyMap) {
                                registerMPropertyGroup(group);
                            }
                        }
                    }
                }
            });

            /* register property extension handling */
            extMgr.addHandler("property", new IExtensionElementHandler() {
                @Override
                public void handle(IConfigurationElement el, boolean added, Object context) throws Exception {
                    if (added) {
                        // The group comes from the enclosing propertyGroup handler's context, so a
                        // property element is expected to be nested inside a propertyGroup.
                        MPropertyGroup group = (MPropertyGroup) context;
                        MProperty property = IDEModelFactory.eINSTANCE.createMProperty();

                        String name = el.getAttribute("name");
                        if (name == null) {
                            name = el.getAttribute("id");
                        }

                        // The mapper is only built once INSTANCE is assigned, so properties
                        // handled during the JUnit startup inside create() are extracted with
                        // whatever mapper is already set.
                        if (propertyMapper == null && INSTANCE != null) {
                            propertyMapper = new DescriptorPropertyMapper("properties", "property");
                        }

                        ExtensionUtils.extractDescriptor(property, el, "name", propertyMapper, ELEMENT_METADATA);
                        property.setTypeId(el.getAttribute("type"));
                        // The contributing bundle is recorded so registerMProperty can warn when
                        // the same property arrives from a different bundle.
                        property.setBundleId(el.getDeclaringExtension().getNamespaceIdentifier());
                        property.setDefaultValueLiteral(el.getAttribute("default"));

                        group.getChildren().add(property);
                    }
                }
            });

            /* register include support */
            extMgr.addHandler("includes", new IExtensionElementHandler() {
                @Override
                public void handle(IConfigurationElement el, boolean added, Object context) throws Exception {
                    if (added) {
                        MPropertyGroup group = (MPropertyGroup) context;
                        String id = el.getAttribute("group");
                        group.getIncludes().add(id);
                    }
                }
            });

            /* register property converter support */
            extMgr.addHandler("propertyConverter", new IExtensionElementHandler() {
                @Override
                public void handle(IConfigurationElement el, boolean added, Object context) throws Exception {
                    String id = el.getAttribute("id");
                    String forOwnerClassId = el.getAttribute("forOwnerClass");
                    String classId = el.getAttribute("class");
                    String bundleId = el.getDeclaringExtension().getNamespaceIdentifier();

                    // Additions and removals both reach processPropertyConverter, which decides by
                    // the added flag.
                    processPropertyConverter(id, forOwnerClassId, bundleId, classId, added);
                }
            });
        }
        return extMgr;
    }

    /**
     * @param id
     * @param forOwnerClassId
     * @param bundleId
     * @param classId
     * @param added
     */
    protected void processPropertyConverter(String id, String forOwnerClassId, String bundleId,
        String classId, boolean added) {
        Map<String, PropertyConverterInfo> map;
        map = propertyConverters.get(id);
        if (added) {
            PropertyConverterInfo converterInfo = new PropertyConverterInfo(bundleId, classId);
            registerPropertyConverter(id, forOwnerClassId, map, converterInfo);
        } else {
            if (map == null) {
                return;
            }

            // The loop breaks right after removing, since continuing to iterate the entry set
            // after removing from the map would fail with a concurrent modification error.
            for (Map.Entry<String, PropertyConverterInfo> ent : map.entrySet()) {
                if (ent.getKey().equals(forOwnerClassId)) {
                    map.remove(ent.getKey());
                    break;
                }
            }

            // Example: converters for id "p" registered for owners "A" and "B"; removing "A"
            // leaves {"B"}, removing "B" as well empties the map and the id "p" itself is dropped.
            if (map.isEmpty()) {
                propertyConverters.remove(id);
            }
        }
    }

    /**
     * Child properties are registered first; if one of them throws, earlier children stay in the
     * property map and the group itself is not indexed.
     */
    protected void registerMPropertyGroup(MPropertyGroup propertyGroup) {
        for (MDescribable value : propertyGroup.getChildren()) {
            registerMProperty((MProperty) value);
        }

        // now validate on the group level
        MPropertyGroup exist = mpropertyGroupMap.put(propertyGroup.getId(), propertyGroup);
        // A different model under the same id replaces the old one in both the map and the ordered
        // list; the warning is only logged when the two models are not equal.
        if (exist != null && exist != propertyGroup) {
            // re-registration, remove old value
            mpropertyGroups.remove(exist);
            if (!exist.equals(propertyGroup)) {
                Activator.reporter.logWarning(new StringBuilder()
                    .append("property group redefined: ")
                    .append(propertyGroup.getId())
                    .toString());
            }
        }

        mpropertyGroups.add(propertyGroup);
    }

    /**
     * @param value
     */
    protected void registerMProperty(MProperty value) {
        String qualId = value.getId();
        MProperty existing = mpropertyMap.get(qualId);
        // A second model under an already used id must be equal to the first, else
        // IllegalArgumentException is thrown; an equal model from another bundle only logs a
        // warning, and either way the newer model is stored.
        if (existing != null) {
            // already registered?
            if (!existing.equals(value)) {
                throw new IllegalArgumentException(new StringBuilder()
                    .append("property defined twice: ")
                    .append(value)
                    .toString());
            }

            if (!ObjectUtils.equals(value.getBundleId(), existing.getBundleId())) {
                Activator.reporter.logWarning(new StringBuilder()
                    .append("re-registering property: ")
                    .append(value)
                    .toString());
            }
        }

        mpropertyMap.put(qualId, value);
    }

    @SuppressWarnings("javadoc")
    public MProperty findMProperty(String qualId) {
        MProperty property;
        // Reads under the map's lock, the same one the extension handlers hold while registering.
        synchronized (mpropertyMap) {
            property = mpropertyMap.get(qualId);
        }
        return property;
    }

    @SuppressWarnings("javadoc")
    public MPropertyGroup findMPropertyGroup(String qualId) {
        MPropertyGroup group;
        synchronized (mpropertyGroupMap) {
            group = mpropertyGroupMap.get(qualId);
        }
        return group;
    }

    public MPropertyGroup[] getAllMPropertyGroups() {
        MPropertyGroup[] groups;
        synchronized (mpropertyGroupMap) {
            // Snapshot taken under the lock; its order follows the hash map, not registration
            // order as in getAllPropertyGroups.
            groups = mpropertyGroupMap.values().toArray(new MPropertyGroup[mpropertyGroupMap.size()]);
        }
        return groups;
    }

    @SuppressWarnings("javadoc")
    public IPropertyConverter findPropertyConverter(String qualId, Object owner) {
        Map<String, PropertyConverterInfo> map;
        map = propertyConverters.get(qualId);
        if (map == null) {
            return null;
        }

        // A null owner is looked up as Object, so only a converter registered for
        // "java.lang.Object" can match.
        Class<?> klass = owner != null ? owner.getClass() : Object.class;
        while (klass != null) {
            PropertyConverterInfo conv = map.get(klass.getName());
            if (conv != null) {
                // May be null if the converter class cannot be loaded; the search does not go on
                // to other candidates then.
                return conv.getPropertyConverter();
            }

            // check all super interfaces
            conv = findPropertyConverterInInterfaces(map, klass);
            if (conv != null) {
                // found our gem
                return conv.getPropertyConverter();
            }

            klass = klass.getSuperclass();
        }

        return null;
    }

    /**
     * @param map
     * @param klass
     */
    protected PropertyConverterInfo findPropertyConverterInInterfaces(Map<String, PropertyConverterInfo> map,
        Class<?> klass) {
        // Depth-first over the declared interfaces and their super-interfaces, returning the first
        // match; interfaces of superclasses are checked when the caller's loop reaches that
        // superclass.
        for (Class<?> iface : klass.getInterfaces()) {
            PropertyConverterInfo conv = map.get(iface.getName());
            if (conv != null) {
                return conv;
            }

            // recurse
            conv = findPropertyConverterInInterfaces(map, iface);
            if (conv != null) {
                return conv;
            }
        }

        // nothing found
        return null;
    }

    /**
     * @param id
     * @param forOwnerClassId
     * @param map
     * @param converter
     */
    protected void registerPropertyConverter(String id, String forOwnerClassId,
        Map<String, PropertyConverterInfo> map, PropertyConverterInfo converter) {

        // The caller passes whatever map it found for the id, possibly null, so the inner map is
        // created and stored here on first use.
        if (map == null) {
            map = new HashMap<String, PropertyConverterInfo>();
            propertyConverters.put(id, map);
        }

        // A later registration for the same id and owner replaces the earlier one, with a warning.
        PropertyConverterInfo existing = map.put(forOwnerClassId, converter);
        if (existing != null) {
            Activator.reporter.logWarning(new StringBuilder()
                .append("overriding propertyConverter for ")
                .append(id)
                .append(">")
                .append(forOwnerClassId)
                .toString());
        }
    }

    /**
     * Resolve the model into a public descriptor and make sure there is only one version running.
     * 
     * @param mproperty
     * @return the public descriptor, <code>null</code> only if the passed model is <code>null</code>
     */
    public IProperty realizeProperty(MProperty mproperty) {
        if (mproperty == null) {
            return null;
        }

        String id = mproperty.getId();
        if (id == null) {
            throw new IllegalArgumentException(new StringBuilder().append("null id on ").append(mproperty).toString());
        }

        // Existing descriptors come from the base registry, so each property id gets one
        // descriptor until resetRegistry clears them.
        IProperty property = findDescriptor(id);

        // create a property if need be
        if (property == null) {
            // The containing model group is realized first so the new property descriptor can
            // point to its group descriptor.
            IPropertyGroup group = realizePropertyGroup((MPropertyGroup) mproperty.eContainer());
            property = new BaseProperty(group, mproperty);
            ((BaseProperty) property).setProvidingBundleId(mproperty.getBundleId());
            synchronized (mpropertyMap) {
                // Properties built by registerProperty are not yet in the model map; they are
                // added here so findMProperty finds them later, without replacing a model
                // registered from an extension.
                if (!mpropertyMap.containsKey(id)) {
                    mpropertyMap.put(id, mproperty);
                }
            }
            registerDescriptor(property);
        }

        return property;
    }

    public IProperty findProperty(String propertyId) {
        return realizeProperty(findMProperty(propertyId));
    }

    /**
     * Resolve the model into a public descriptor and make sure there is only one version running.
     * 
     * @param mgroup
     *            is the model group, may be <code>null</code> in which case the function will return null
     * @return the public descriptor. It will only be <code>null</code> if passed model is <code>null</code>
     */
    public IPropertyGroup realizePropertyGroup(MPropertyGroup mgroup) {
        if (mgroup == null) {
            return null;
        }

        String id = mgroup.getId();
        if (id == null) {
            throw new IllegalArgumentException(new StringBuilder().append("null id on ").append(mgroup).toString());
        }

        IPropertyGroup group;
        synchronized (mpropertyGroupMap) {
            group = groupMap.get(id);
        }
        if (group == null) {

            // ok, for the first time we need to really look it up
            MPropertyGroup parent = (MPropertyGroup) mgroup.eContainer();
            IPropertyGroup parentGroup = null;
            if (parent != null) {
                parentGroup = realizePropertyGroup(parent);
            }

            // The model is indexed only if absent, and groupMap is checked again under the lock so
            // a descriptor created by another thread meanwhile is reused instead of replaced.
            synchronized (mpropertyGroupMap) {
                // XXX may consider consolidation too (have the final
                // result changed?)
                if (!mpropertyGroupMap.containsKey(id)) {
                    // Only the map gets the model here, not the ordered list, so groups created
                    // through registerPropertyGroup show up in getAllMPropertyGroups but not in
                    // getAllPropertyGroups.
                    mpropertyGroupMap.put(id, mgroup);
                }

                group = groupMap.get(id);
                if (group == null) {
                    group = new BasePropertyGroup(parentGroup, mgroup);
                    groupMap.put(id, group);
                }
            }
        }

        return group;
    }

    /**
     * Remove a property group
     * 
     * @param group
     */
    public void removePropertyGroup(IPropertyGroup group) {
        if (group != null) {
            synchronized (mpropertyGroupMap) {
                groupMap.remove(group.getId());
                // Removes the descriptor, the model and its list entry; the group's properties
                // stay in the property map.
                mpropertyGroups.remove(mpropertyGroupMap.remove(group.getId()));
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pelnelio.ide.internal.api.core.manager.BaseRegistry#resetRegistry()
     */
    @Override
    public void resetRegistry() {
        super.resetRegistry();
        // Model maps are kept, so later find calls realize fresh descriptors from the same models.
        groupMap.clear();
    }

    @SuppressWarnings("javadoc")
    public IPropertyGroup[] getAllPropertyGroups() {
        List<IPropertyGroup> groups = new ArrayList<IPropertyGroup>();
        List<MPropertyGroup> mgroups;
        synchronized (mpropertyGroupMap) {
            // Iterates a copy so the lock is not held while groups are realized and concurrent
            // registration cannot disturb the loop.
            mgroups = new ArrayList<MPropertyGroup>(mpropertyGroups);
        }
        for (MPropertyGroup mpg : mgroups) {
            IPropertyGroup group = PropertyRegistry.INSTANCE.realizePropertyGroup(mpg);
            if (group != null) {
                groups.add(group);
            }
        }
        return groups.toArray(new IPropertyGroup[groups.size()]);
    }

    /**
     * Create a new transient property group in the registry.
     * 
     * @param groupId is the identifier of the group
     * @param label is the label show in the UI of the group
     * @param description is the description for the group - this may be shown in tooltips and documentation
     * @return the descriptor of the group
     */
    public IPropertyGroup registerPropertyGroup(String groupId, String label, String description) {
        MPropertyGroup mgroup = IDEModelFactory.eINSTANCE.createMPropertyGroup();
        mgroup.setName(groupId);
        mgroup.setLabel(label);
        mgroup.setDescription(description);
        // The model is not attached to any parent, so the realized group has none;
        // realizePropertyGroup rejects a model whose id is null.
        return realizePropertyGroup(mgroup);
    }

    /**
     * Create a new transient property in the registry without an explicit id. If the id needs to be specified, use
     * {@link #registerProperty(IPropertyGroup, String, String, String, String)}.
     */
    public IProperty registerProperty(IPropertyGroup group, String name, String type, String description) {
        return registerProperty(group, null, name, type, description);
    }

    /**
     * Create a new transient property in the registry
     */
    public IProperty registerProperty(IPropertyGroup group, String id, String name, String type, String description) {
        // The group must already be known by id in the model map, as groups from
        // registerPropertyGroup or from extensions are; otherwise IllegalArgumentException is
        // thrown.
        MPropertyGroup mgroup = findMPropertyGroup(group.getId());
        if (mgroup == null) {
            throw new IllegalArgumentException(new StringBuilder().append("undefined group for ").append(group)
                .toString());
        }
        MProperty mprop = IDEModelFactory.eINSTANCE.createMProperty();
        mprop.setName(name);
        if (id != null) {
            mprop.setId(id);
        }
        mprop.setDescription(description);
        mprop.setTypeId(type);
        // Attaching the model to the group before realizing it lets realizeProperty find the group
        // through the model's container.
        mgroup.getChildren().add(mprop);

        return realizeProperty(mprop);
    }

    public IPropertyGroup findPropertyGroup(String groupId) {
        // Returns null when no model group is known under this id.
        return realizePropertyGroup(findMPropertyGroup(groupId));
    }
}
