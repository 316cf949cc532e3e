/*
 * Keeps model type declarations (MType) by qualified id and by short name, builds IType
 * descriptors from them on demand, and keeps type converters per type id and owner class.
 * Declarations arrive through three handlers on the "typeSupport" extension point (type, listType,
 * typeConverter) or through the public register methods. realizeType wraps an MType in a BaseType
 * or BaseListType, registers it as a descriptor, and records bean classes and EMF instance classes
 * so that findTypeForClass can map Java classes back to types. A type must be in mtypeMap before a
 * converter, list type or child type can refer to it, because all of these resolve their
 * references there.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IType;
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
import com.pelnelio.ide.internal.api.core.model.MElementType;
import com.pelnelio.ide.internal.api.core.model.MListType;
import com.pelnelio.ide.internal.api.core.model.MType;
import com.pelnelio.ide.internal.core.Activator;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EGenericType;

/**
 * A Registry for {@link IType}. The TypeRegistry can be accessed through {@link #INSTANCE}.
 * <p>
 * The TypeRegistry supports two modes of registration
 * <ol>
 * <li>dynamic registration through extension points. The extension point name is declared in the static member {@link #TYPE_SUPPORT_EXTENSION_NAME}.
 * <li>Registration at runtime (obviously)
 * </ol>
 */
public class TypeRegistry extends BaseRegistry<IType> implements IExtensionManagerHolder {

	/**
	 * Built once by create() when the class is initialised.
	 */
	public static final TypeRegistry INSTANCE = TypeRegistry.create();



	public static TypeRegistry create() {
		TypeRegistry reg;
		// Under JUnit there is no plugin filter and the extension manager starts at once.
		// Otherwise test plugins are filtered out, and the manager is neither created nor started
		// here.
		if (DevModeUtils.isJUnitRunning()) { // under JUnit: no plugin filter, extensions are processed right away
			reg = new TypeRegistry(null);
			reg.getExtensionManager().startup();
		} else {
			reg = new TypeRegistry(new ExcludeTestPluginsFilter());
		}
		return reg;
	}

	/**
	 * Element and attribute names read from the extension markup.
	 */
	private static final String ELEMENT_TYPE = "type";
	private static final String ELEMENT_LIST_TYPE = "listType";
	private static final String ELEMENT_TYPE_CONVERTER = "typeConverter";
	private static final String ATTR_ID = "id";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_PARENT_ID = "parentId";
	private static final String ATTR_ELEMENT_TYPE = "elementType";
	private static final String ATTR_DEFAULT = "default";
	private static final String ATTR_BEAN = "isBean";
	private static final String ATTR_FOR_OWNER_CLASS = "forOwnerClass";
	private static final String ATTR_CLASS = "class";

	private static final String TYPE_SUPPORT_EXTENSION_NAME = "typeSupport";

	/**
	 * Created lazily in getExtensionManager; the method is synchronized, so concurrent callers
	 * share one manager and its handlers are added only once.
	 */
	private IExtensionManager extMgr;

	/**
	 * Holds either a ready converter or a bundle id plus class name that is loaded on first use.
	 */
	static class TypeConverterInfo {
		public TypeConverterInfo(ITypeConverter converter) {
			this.typeConverter = converter;
		}

		public TypeConverterInfo(String bundleId, String converterClass) {
			this.typeConverterClass = converterClass;
			this.bundleId = bundleId;
		}

		public String forOwnerClassId;
		public String bundleId;
		public String typeConverterClass;
		public ITypeConverter typeConverter;

		public ITypeConverter getTypeConverter() {
			// A failed load is logged and leaves the field null, so each later call tries to load
			// the class again, and null is returned to the caller.
			if (typeConverter == null) {
				try {
					typeConverter = ClassUtils.loadClass(bundleId, typeConverterClass, ITypeConverter.class)
							.newInstance();
				} catch (final Exception e) {
					Activator.reporter
							.logError("failed to load typeConverter " + typeConverterClass + " in " + bundleId, e);
					// just ignore
				}
			}
			return typeConverter;
		}
	}

	/**
	 * Each MType is stored under its qualified id and, if it has a name, under that short name
	 * too. So findMType accepts either key, and a short name resolves to the last type registered
	 * with it.
	 */
	private Map<String, MType> mtypeMap = new HashMap<String, MType>();

	/**
	 * The inner key is the owner class name, or null for the default converter of that type.
	 */
	private Map<String /* MType id */, Map<String /* Bean class */, TypeConverterInfo /* converter */>> typeConverters = new HashMap<String, Map<String, TypeConverterInfo>>();

	/**
	 * Used by extractDescriptor to fill a type from its "property" child elements.
	 */
	protected IPropertyMapper<IProperty, IType> propertyLookup; // access across different T impls

	private ITypedFilter<IConfigurationElement> extFilter;

	/**
	 * Maps a bean class to its MType, which is null when the bean was registered without one.
	 */
	private Map<Class<?>, MType> beanTypes = new HashMap<Class<?>, MType>();

	/**
	 * Maps EMF data type instance classes to their realised IType for findTypeForClass.
	 */
	private Map<Class<?>, IType> emfDataTypes = new HashMap<Class<?>, IType>();

	/**
	 * The config covers IType descriptors backed by BaseType, uses no preferences and does not
	 * persist transient descriptors.
	 */
	protected TypeRegistry(ITypedFilter<IConfigurationElement> extFilter) {
		// we also accept BaseListType registrations by extension
		super(RegistryConfigFactory.forDescriptor(IType.class, BaseType.class).forBundle(Activator.ID)
				.withNoPreferences().persistTransientDescriptors(false).createRegistryConfig());
		this.extFilter = extFilter;
		this.propertyLookup = new DescriptorPropertyMapper("type", "Type");
	}

	@Override
	public synchronized IExtensionManager getExtensionManager() {
		if (this.extMgr == null) {
			this.extMgr = new ExtensionManager(Activator.ID, TYPE_SUPPORT_EXTENSION_NAME, this.extFilter);
			this.extMgr.addHandler(ELEMENT_TYPE, new IExtensionElementHandler() {

				@SuppressWarnings("unchecked")
				public void handle(IConfigurationElement el, boolean added, Object context) throws Exception {
					// When parentId is given, the new type starts as a copy of the parent;
					// otherwise it starts empty. Removal goes through the same qualified id that
					// was used at registration.
					if (added) {
						MType type = copyFromParent(el.getAttribute(ATTR_PARENT_ID), MType.class);
						if (type == null) {
							type = IDEModelFactory.eINSTANCE.createMType();
						}
						ExtensionUtils.extractDescriptor(type, el, ATTR_NAME, propertyLookup,
								"property");
						// The type is a bean only if isBean is exactly "true"; a missing or other
						// value means false.
						doRegisterType(type, el.getDeclaringExtension().getNamespaceIdentifier(), type.getName(),
								el.getAttribute(ATTR_TYPE), el.getAttribute(ATTR_DEFAULT),
								"true".equals(el.getAttribute(ATTR_BEAN)));
					} else {
						removeType(el);
					}
				}
			});
			this.extMgr.addHandler(ELEMENT_LIST_TYPE, new IExtensionElementHandler() {

				@SuppressWarnings("unchecked")
				public void handle(IConfigurationElement el, boolean added, Object context) throws Exception {
					// Same pattern as the type handler, but the parent must be a list type and the
					// element type is resolved by id.
					if (added) {
						MListType listType = copyFromParent(el.getAttribute(ATTR_PARENT_ID), MListType.class);
						if (listType == null) {
							listType = IDEModelFactory.eINSTANCE.createMListType();
						}
						ExtensionUtils.extractDescriptor(listType, el, ATTR_NAME, propertyLookup,
								"property");
						doRegisterListType(listType, el.getDeclaringExtension().getNamespaceIdentifier(),
								el.getAttribute(ATTR_ELEMENT_TYPE), el.getAttribute(ATTR_DEFAULT));
					} else {
						removeType(el);
					}
				}
			});
			this.extMgr.addHandler(ELEMENT_TYPE_CONVERTER, new IExtensionElementHandler() {

				public void handle(IConfigurationElement el, boolean added, Object context) throws Exception {
					String id = el.getAttribute(ATTR_ID);
					String forOwnerClassId = el.getAttribute(ATTR_FOR_OWNER_CLASS);
					String bundleId = el.getDeclaringExtension().getNamespaceIdentifier();
					String className = el.getAttribute(ATTR_CLASS);
					// The referenced type must already be registered, or processTypeConverter
					// drops the converter with a warning.
					processTypeConverter(id, bundleId, className, forOwnerClassId, added);
				};
			});
		}
		return this.extMgr;
	}

	/**
	 * Empty strings count as absent. A typeId carried over from a parent copy marks an inherited
	 * type: a 'type' attribute on it is logged and ignored. A new type without 'type' is logged
	 * and never registered.
	 */
	protected void doRegisterType(MType type, String bundleId, String typeName, String baseType, String defaultValue, boolean isBean) {
		if (TextUtils.isEmpty(baseType)) {
			baseType = null;
		}
		if (!TextUtils.isEmpty(defaultValue)) {
			type.setDefaultValueLiteral(defaultValue);
		}
		if (type.getTypeId() != null) {
			if (baseType != null) {
				Activator.reporter.logError("invalid type declaration: cannot override 'type' when inheriting in " + type.getId());
			}
		} else {
			if (baseType == null) {
				Activator.reporter.logError("invalid type declaration: no 'type' provided in " + type.getId());
				return;
			}
			type.setTypeId(baseType);
			// The bundle is set only for new types, so an inherited type keeps its parent's bundle
			// for class loading.
			type.setBundleId(bundleId);
		}
		// A name without a dot is prefixed with the bundle: "color" in bundle "a.b" becomes
		// "a.b.color". A name such as "x.color" is used as is.
		String id = typeName;
		if (id.indexOf('.') < 0) {
			id = bundleId + '.'+ typeName;
		}
		type.setId(id);
		type.setBean(isBean);
		// Throws IllegalArgumentException if a different type already holds this id.
		registerMType(type);
	}

	/**
	 * Unlike doRegisterType, the default literal is set even when it is null or empty.
	 */
	private void doRegisterListType(MListType listType, String bundleId, String elementTypeId, String defaultValue) {
		String id = listType.getName();
		if (id.indexOf('.') < 0) {
			id = bundleId + '.'+ id;
		}
		listType.setId(id);
		listType.setDefaultValueLiteral(defaultValue);
		// The element type must be registered first; if it is not, null is stored and an error is
		// logged.
		extractElementType(listType, elementTypeId);
		registerMType(listType);
	}

	/**
	 * Uses the same qualification rule, but removes only the converters and the qualified entry.
	 * The short-name and bean entries stay.
	 */
	protected void removeType(String bundleId, String typeName) {
		String id = typeName;
		if (id.indexOf('.') < 0) {
			id = bundleId +'.' + typeName;
		}
		typeConverters.remove(id);
		mtypeMap.remove(id);
	}

	protected void extractElementType(MElementType elementType, String elTypeId) {
		// An empty id is treated the same as no id.
		if (TextUtils.isEmpty(elTypeId)) {
			elTypeId = null;
		}
		MType elType = findMType(elTypeId);
		if (elType == null) { // IType API-wise this is ok, but extremely unlikely an error
			Activator.reporter.logError("No type " + elTypeId + " found for listType " + elementType.getId());
		}
		elementType.setElementType(elType);
	}


	/**
	 * The cast only checks against MType; the exact class is checked by the overload, which
	 * returns null on a mismatch. An unknown parentId also gives null, and the handlers then start
	 * from an empty type.
	 */
	protected <T extends MType> T copyFromParent(String parentId, Class<T> expClass) {
		if (parentId != null) {
			T parent = (T) findMType(parentId);
			return copyFromParent(parent, expClass);
		}
		return null;
	}

	/**
	 * Copy the given parent MType with the purpose to add a new type declaration. The new type refers to the old one,
	 * e.g. as <i>replacement</i> for the old type.
	 */
	public <T extends MType> T copyFromParent(T parent, Class<T> expClass) {
		T type = null;
		if (parent == null)
			return parent;
		// On a class mismatch the error is logged and null is returned, not the parent.
		if (!expClass.isAssignableFrom(parent.getClass())) {
			Activator.reporter
			.logError("can only derive type from same parent type: for " + parent.getId() + " expected " + expClass);
		} else {
			type = EcoreTypeUtils.copy(parent);
		}
		return type;
	}

	@Override
	protected String getUniqueIdentifier(IConfigurationElement el) {
		String id = el.getAttribute(ATTR_NAME);
		if (id.indexOf('.') < 0) {
			id = el.getDeclaringExtension().getNamespaceIdentifier() +'.' + id;
		}
		return id;
	}

	/**
	 * The short-name entry is removed only if it still points to this exact object, so a later
	 * type that reused the name keeps it. The bean mapping is removed by value.
	 */
	protected void removeType(IConfigurationElement el) {
		String id = getUniqueIdentifier(el);
		typeConverters.remove(id);
		MType removed = mtypeMap.remove(id);
		if (removed != null) {
			if (mtypeMap.get(removed.getName()) == removed) {
				mtypeMap.remove(removed.getName());
			}
			beanTypes.values().remove(removed);
		}
	}

	/**
	 * Registering an equal type again replaces it with a warning, while a different type under the
	 * same id is an error. The short-name entry is always overwritten.
	 */
	public void registerMType(MType type) {
		String qualId = type.getId();
		MType existing = mtypeMap.get(qualId);
		if (existing != null) {
			if (!existing.equals(type)) {
				throw new IllegalArgumentException("type defined twice: " + type);
			}
			mtypeMap.remove(qualId);
			Activator.reporter.logWarning("re-registering type: " + type);
		}
		mtypeMap.put(qualId, type);
		if (type.getName() != null) {
			mtypeMap.put(type.getName(), type);
		}
	}

	/**
	 * Register the given type as Bean type
	 * @param mtype the MType that holds the bean
	 * @throws CoreException if the bean class cannot be loaded or cannot be registered as bean type
	 */
	public void registerBeanType(MType mtype) throws CoreException {
		// The class named by typeId is loaded from the type's bundle, and its converter becomes
		// the default one (owner null).
		Class<?> beanClass;
		try {
			beanClass = ClassUtils.loadClass(mtype.getBundleId(), mtype.getTypeId(), Object.class);
		} catch (Exception e) {
			throw Activator.reporter.newCoreException("cannot register type " + mtype.getTypeId() + " as Bean type for " + mtype.getId(), e);
		}
		registerBeanType(mtype, beanClass, null);
	}

	public void registerBeanType(MType type, Class<?> klass, String forOwnerClassId) throws CoreException {
		// Only concrete non-array classes other than String qualify, and they need a public
		// no-argument constructor.
		if (klass == null || klass.isPrimitive() || klass.isArray() || klass.isInterface() || klass == String.class) {
			throw Activator.reporter.newCoreException("cannot register bean type for " + klass);
		}
		Constructor<?> ctor = null;
		try {
			ctor = klass.getConstructor();
		} catch (Exception e) {
		}
		if (ctor == null) {
			throw Activator.reporter.newCoreException("cannot register bean type for " + klass + ": no public constructor");
		}
		if (ctor != null){
			// A class that is already registered is skipped, so the first registration and its
			// owner id are kept.
			if (!beanTypes.containsKey(klass)) {
				// Without an MType, the converter is keyed by the class name.
				doRegisterBeanType(type != null ? type.getId() : klass.getName(), type, klass, forOwnerClassId);
			}
		}
	}

	private void doRegisterBeanType(String qualId, MType mtype, Class<?> klass, String ownerClassId) {
		beanTypes.put(klass, mtype);
		registerTypeConverter(qualId, ownerClassId, new BeanTypeConverter(klass));
	}


	public MType findMType(String idOrName) {
		return mtypeMap.get(idOrName);
	}

	/**
	 * An already realised descriptor wins; otherwise the MType is realised now.
	 */
	public IType realizeType(String idOrName) {
		IType type = findDescriptor(idOrName);
		if (type != null) {
			return type;
		}
		final MType mtype = findMType(idOrName);
		if (mtype != null) {
			return realizeType(mtype);
		}
		return null;
	}

	public ITypeConverter findTypeConverter(String qualId, Object owner) {
		// The search goes from the owner's class upwards. For each class it checks the exact name,
		// then the interfaces of that class, then moves to the superclass. Only then does it fall
		// back to the default (null) entry. Example: for an ArrayList owner with only a
		// "java.util.List" entry, ArrayList misses but its interface List matches.
		Map<String, TypeConverterInfo> map = typeConverters.get(qualId); // first search for the element type, this avoids matching on any abstract class / interface
		if (map == null) {
			return null;
		}
		TypeConverterInfo conv = null;
		if (owner != null) {
			Class<?> klass = owner.getClass();
			while (klass != null) {
				conv = map.get(klass.getName());
				if (conv == null) {
					conv = findTypeConverterInInterfaces(map, klass);
				}
				if (conv != null || klass ==  null) break;
				klass = klass.getSuperclass();
			}
			if (conv == null) {
				// no class-specific converter: fall back to the default one
				conv = map.get(null);
			}
		} else {
			// With no owner, only the default converter applies.
			conv = map.get(null);
		}
		if (conv == null) {
			return null;
		}
		// May return null if the converter class cannot be loaded.
		return conv.getTypeConverter();
	}

	/**
	 * Interfaces are checked in declaration order, and each one's superinterfaces are searched
	 * before the next interface.
	 */
	protected TypeConverterInfo findTypeConverterInInterfaces(Map<String, TypeConverterInfo> map, Class<?> klass) {
		for (Class<?> iface : klass.getInterfaces()){
			TypeConverterInfo conv = map.get(iface.getName());
			if (conv != null) return conv;
			conv = findTypeConverterInInterfaces(map, iface); // safe, interface hierarchies cannot be cyclic
			if (conv != null) return conv;
		}
		return null;
	}

	public void registerTypeConverter(String id, String forOwnerClassId, ITypeConverter converter) {
		registerTypeConverter(id, forOwnerClassId, new TypeConverterInfo(converter));
	}

	protected void registerTypeConverter(String id, String forOwnerClassId, String bundleId, String converterClass) {
		registerTypeConverter(id, forOwnerClassId, new TypeConverterInfo(bundleId, converterClass));
	}

	/**
	 * Each type id has one map, and an entry for the same owner id is replaced. The warning is
	 * skipped only when the replaced converter is a loaded BeanTypeConverter; a lazily declared
	 * one has a null field here and still warns.
	 */
	protected void registerTypeConverter(String id, String forOwnerClassId, TypeConverterInfo info) {
		Map<String, TypeConverterInfo> map = typeConverters.get(id);
		if (map == null) {
			map = new HashMap<String, TypeConverterInfo>();
			typeConverters.put(id, map);
		}
		TypeConverterInfo existing = map.put(forOwnerClassId, info);
		if (existing != null) {
			if (!(existing.typeConverter instanceof BeanTypeConverter)) {
				Activator.reporter.logWarning("overriding typeConverter for " + id +" > " + forOwnerClassId);
			}
		}
	}

	/**
	 * Realising the same id twice returns the first descriptor.
	 */
	public IType realizeType(MType mtype) {
		if (mtype == null) {
			return null;
		}
		String id = mtype.getId();
		if (id == null) {
			throw new IllegalArgumentException("null id on " + mtype);
		}
		IType type = findDescriptor(id);
		if (type != null) {
			return type;
		}
		if (mtype instanceof MListType) {
			type = new BaseListType((MListType) mtype);
		} else {
			type = new BaseType(mtype);
		}
		((BaseType)type).setProvidingBundleId(mtype.getBundleId());
		if (mtype.isBean()) {
			try {
				// A failed bean registration is only logged; the descriptor is still registered.
				registerBeanType(mtype);
			} catch (CoreException e) {
				Activator.reporter.logError(null, e);
			}
		} else if (mtype.getType() != null) {
			EGenericType etype = mtype.getType();
			EClassifier classifier = etype.getERawType();
			// Generic classifiers are skipped, since their instance class alone does not identify
			// the type.
			if (classifier.getInstanceClass() != null && classifier.getETypeParameters().isEmpty()) {
				emfDataTypes.put(classifier.getInstanceClass(), type);
			}
		}
		registerDescriptor(type);
		return type;
	}

	/**
	 * process a dynamic type converter. Converters may be added/removed during the lifetime of the registry, and we
	 * store them with their ID.
	 */
	protected void processTypeConverter(String idOrName, String bundleId, String className, String forOwnerClassId,
			boolean added) {
		// Accepts a short name or an id and stores the converter under the qualified id.
		MType type = findMType(idOrName);
		if (type == null) {
			Activator.reporter.logWarning("unknown type " + idOrName + " in typeConverter");
			return;
		}
		String id = type.getId();
		if (added) {
			registerTypeConverter(id, forOwnerClassId, bundleId, className);
		} else {
			Map<String, TypeConverterInfo> map = typeConverters.get(id);
			if (map != null) {
				// The entry whose owner id equals the given one is removed, with null matching
				// null. An empty map is dropped entirely.
				for (Map.Entry<String, TypeConverterInfo> entry : map.entrySet()) {
					if (ObjectUtils.equals(entry.getKey(), forOwnerClassId)) {
						map.remove(entry.getKey());
						break;
					}
				}
				if (map.isEmpty()) {
					typeConverters.remove(id);
				}
			}
		}
	}

	/**
	 * The id is used without bundle qualification, and the type has no name or bundle, so it is
	 * reachable only by this id.
	 */
	public IType registerType(final String id, final String baseType) {
		final MType mtype = IDEModelFactory.eINSTANCE.createMType();
		mtype.setId(id);
		mtype.setTypeId(baseType);
		registerMType(mtype);
		return realizeType(mtype);
	}

	/**
	 * Lookup order: String maps to the "string" type; then EMF instance classes; then a type
	 * registered under the class name; then bean classes. After that, the superclass chain is
	 * searched recursively, and then the interfaces. Example: an unregistered subclass of a bean
	 * class resolves to the bean's type at the superclass step.
	 */
	public IType findTypeForClass(Class<?> klass) {
		if (klass == null) {
			return null;
		}
		if (klass == String.class) {
			return realizeType(findMType("string"));
		}
		IType type = emfDataTypes.get(klass);
		if (type != null) {
			return type;
		}
		type = realizeType(klass.getName());
		if (type != null) {
			return type;
		}
		type = realizeType(beanTypes.get(klass));
		if (type != null) {
			return type;
		}
		type = findTypeForClass(klass.getSuperclass());
		if (type != null) {
			return type;
		}
		for (Class<?> iface : klass.getInterfaces()) {
			if ((type = findTypeForClass(iface)) != null) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Register list type.
	 */
	public IType registerListType(final String id, IType type) {
		// An existing type with this id is returned unchanged, and the given element type is
		// ignored.
		IType listType = realizeType(id);
		if (listType != null) {
			return listType;
		}
		MListType mlistType = IDEModelFactory.eINSTANCE.createMListType();
		mlistType.setId(id);
		// The element type's model is taken through BaseType.
		mlistType.setElementType(((BaseType)type).getModel());
		registerMType(mlistType);
		return realizeType(mlistType);
	}

}
