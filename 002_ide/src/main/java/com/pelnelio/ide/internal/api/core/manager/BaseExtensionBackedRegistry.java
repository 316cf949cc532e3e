package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.core.DescriptorPropertyMapper;
import com.pelnelio.ide.internal.api.core.IDescriptorInternal;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.extensions.ExtensionUtils;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionElementHandler;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManager;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManagerHolder;
import com.pelnelio.ide.internal.api.core.model.IDEModelFactory;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Base class a registry loaded wholy or partially via an extension point
 * The registry can also detect resources (eg. demos)
 */
public abstract class BaseExtensionBackedRegistry<Descriptor extends IDescriptor> extends BaseRegistry<Descriptor> implements IExtensionBackedRegistry<Descriptor>, IExtensionManagerHolder {

	private static final String ELEMENT_DESCRIPTION = "description";

	/**
	 * Ids of descriptors created from extensions. They are kept out of the result of
	 * filterNonTransientDescriptors.
	 */
	// Added to while extensions load and read by the background save, so a concurrent set.
	protected Set<String> extensionProvidedDescriptors = ConcurrentHashMap.newKeySet();
	protected String propertyScope;

	public BaseExtensionBackedRegistry(IExtensionBackedRegistryConfig<Descriptor> initConfig) {
		super(initConfig);
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.core.manager.IExtensionManagerHolder#getExtensionManager()
	 */
	@Override
	public IExtensionManager getExtensionManager() {
		return ((IExtensionBackedRegistryConfig) config).getExtensionManager();
	}
	
	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.core.manager.IExtensionBackedRegistry#getRegistryConfig()
	 */
	@Override
	public IExtensionBackedRegistryConfig<Descriptor> getRegistryConfig() {
		return (IExtensionBackedRegistryConfig<Descriptor>) super.getRegistryConfig();
	}
	
	@Override
	protected void initFromConfig(IRegistryConfig<Descriptor> config) {
		super.initFromConfig(config);
		// Extension handlers are registered only for extension-backed configs.
		if (config instanceof IExtensionBackedRegistryConfig)
			initExtensionConfig((IExtensionBackedRegistryConfig<Descriptor>) config);
	}

	/**
	 * Initializes those fields set only by IExtensionBackedRegistryConfig
	 * @param config
	 */
	protected void initExtensionConfig(IExtensionBackedRegistryConfig<Descriptor> config) {
		propertyScope = config.getPropertyScope();
		if (config.getDescriptorExtensionElementName() != null) {
			// Descriptor extension events are queued, not handled at once. The post-startup hook
			// replays them in arrival order: an add creates and registers a descriptor, a removal
			// unregisters it.
			final List<HandlerInfo> descsList = new ArrayList<HandlerInfo>();
			config.getExtensionManager().addHandler(
					config.getDescriptorExtensionElementName(),
					new IExtensionElementHandler() {
						public void handle(IConfigurationElement el, boolean added, Object context) throws Exception {
							HandlerInfo info = new HandlerInfo();
							info.el = el;
							info.added = added;
							info.context = context;
							descsList.add(info);
						}
					});
			config.getExtensionManager().addPostStartupHook(new Runnable() {
				public void run() {
					for (HandlerInfo info : descsList)
						if (info.added) {
							Descriptor newDesc = createDescriptor(info.el, info.context);
							if (newDesc != null) {
								registerDescriptor(newDesc);
								extensionProvidedDescriptors.add(newDesc.getId());
							}
						} else {
							Descriptor existDesc = findDescriptor(info.el);
							if (existDesc != null) {
								removeDescriptor(existDesc);
								extensionProvidedDescriptors.remove(existDesc.getId());
							}
						}
					// Clearing the queue keeps a later run of the hook from replaying old events.
					descsList.clear();
				}
			});
		}
		// The "class" attribute is the key. resetSync runs only when the set of detector classes
		// differs from the previously known one.
		if (config.getDetectorExtensionElementName() != null)
			config.getExtensionManager().addHandler(
					config.getDetectorExtensionElementName(),
					new IExtensionElementHandler() {
						public void handle(IConfigurationElement el, boolean added, Object context) throws Exception {
							String classId = el.getAttribute("class");
							if (added) {
								detectorClasses.put(classId, el);
								if (!prevKnownDetectorClasses.contains(classId))
									resetSync();
							} else {
								detectorClasses.remove(classId);
								if (prevKnownDetectorClasses.contains(classId))
									resetSync();
							}
						}
					});
	}

	private class HandlerInfo {
		IConfigurationElement el;
		Boolean added;
		Object context;
	};

	/**
	 * Create a descriptor from the specified configuration element
	 * First creates the EMF descriptor and the populates it from the configuration.
	 * Delegates to the subclass for creating the interface descriptor
	 * Subclasses should override this as well as processExtraAttributes for non-standard construction
	 * @param el a configuration element describing the descriptor
	 * @return a new descriptor
	 */
	@SuppressWarnings("unchecked")
	protected Descriptor createDescriptor(IConfigurationElement el, Object context) {
		MDescriptor model;
		// With no EMF class configured, a plain MDescriptor is used.
		if (getRegistryConfig().getEmfDescriptorClass() == null)
			model = IDEModelFactory.eINSTANCE.createMDescriptor();
		else
			model = (MDescriptor) EcoreUtil.create(getRegistryConfig().getEmfDescriptorClass());

		// The mapper is created on first use and then reused for every descriptor.
		if (propertyMapper == null)
			propertyMapper = new DescriptorPropertyMapper(propertyScope, descIntfClass.getName());

		ExtensionUtils.extractDescriptor(model, el, getNameAttribute(),
				propertyMapper, "property");
		Descriptor desc = createDescriptor(model);

		((IDescriptorInternal) desc).setProvidingBundleId(el
				.getDeclaringExtension().getNamespaceIdentifier());
		((IWriteableDescriptor) desc).setProperty("builtin", true);
		// Runs last, so subclass processing can override anything set above.
		processExtraAttributes(el, desc, context);
		return desc;
	}

	/**
	 * Copies the descriptor's properties and the description given as attributes or child elements
	 * of the configuration element into the descriptor
	 * @param el the configuration element
	 * @param desc the descriptor to populate
	 * @param context the extension context
	 */
	protected void processExtraAttributes(IConfigurationElement el, Descriptor desc, Object context) {
		IWriteableDescriptor wd = (IWriteableDescriptor) desc;
		// process properties defined by Descriptor
		for (IProperty property : desc.getPropertyMapper().getAllProperties()) {
			String attr = el.getAttribute(property.getName());
			if (!TextUtils.isEmpty(attr))
				wd.setProperty(property.getName(), attr);
		}
		// process description
		IConfigurationElement[] kid = el.getChildren(ELEMENT_DESCRIPTION);
		// The first description element wins over a description attribute. Extra elements are
		// ignored, with a warning.
		if (kid.length > 0) {
			if (!TextUtils.isEmpty(wd.getDescription()))
				config.getStatusReporter().logWarning(
						"multiple descriptions (attribute + element) for "
								+ getUniqueIdentifier(el));
			wd.setDescription(kid[0].getValue());
			if (kid.length > 1)
				config.getStatusReporter().logWarning(
						"multiple <" + ELEMENT_DESCRIPTION + "> elements for "
								+ getUniqueIdentifier(el));

		}
	}

	/**
	 * @return a name for elements defining this Descriptor type
	 */
	protected String getNameAttribute() {
		return "id";
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.core.manager.BaseRegistry#filterNonTransientDescriptors(java.util.Collection)
	 */
	@Override
	protected void filterNonTransientDescriptors(Collection<Descriptor> tdescs) {
		// Extension-provided descriptors are found by id in the current map and removed from
		// tdescs.
		super.filterNonTransientDescriptors(tdescs);
		Map<String, Descriptor> descs = getDescriptorsMap();
		for (String id : extensionProvidedDescriptors)
			// get the object by id
			tdescs.remove(descs.get(id));
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.core.manager.BaseRegistry#resetRegistry()
	 */
	@Override
	public void resetRegistry() {
		super.resetRegistry();
		// The base registry is reset first; then the extension manager is disposed.
		IExtensionManager extensionManager = ((IExtensionBackedRegistryConfig) config).getExtensionManager();
		if (extensionManager != null)
			extensionManager.dispose();
	}

}
