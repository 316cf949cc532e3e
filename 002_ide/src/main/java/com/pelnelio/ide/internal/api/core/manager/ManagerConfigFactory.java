/*
 * Builds manager configurations by extending a registry config factory with entity settings: the
 * entity interface class, the registry implementation class, the provider extension element,
 * auto-enable and a sync job label. A factory starts from an existing RegistryConfigFactory whose
 * settings are copied, then is refined through chained setters typed as a manager factory. Each
 * create method validates the settings and returns an inner config whose getters shown here read
 * the factory's fields on every call, so a setter called later also changes a config returned
 * earlier. A config can also build its registry by reflection from the registry class.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManager;

import java.lang.reflect.Constructor;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.emf.ecore.EClass;

public class ManagerConfigFactory<Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>> extends
		RegistryConfigFactory<Descriptor> {

	/**
	 * Required; set by forRegistryAndEntity and checked again in validateManagerConfig.
	 */
	protected Class<? extends Entity> entityIntfClass;
	protected String providerExtensionElementName;

	/**
	 * When set, takes precedence over the inherited extension name in getExtensionName.
	 */
	protected String managerExtensionName;
	/**
	 * Class instantiated by createRegistry; it needs a public one-argument constructor that
	 * constructorMatches accepts.
	 */
	protected Class<? extends BaseRegistry<Descriptor>> registryClass;

	/**
	 * Set by withNoProviderExtension so that a null provider element name passes validation.
	 */
	private boolean noProviderExtension;
	
	/**
	 * Null means no explicit choice; isAutoEnable then falls back to the inverse of test mode.
	 */
	private Boolean autoEnable;
	/**
	 * Null falls back to the default scanning label in getSyncJobLabel.
	 */
	private String syncLabel;

	/**
	 * Inner config view; its getters read the enclosing factory's fields when called instead of
	 * keeping copies taken at creation.
	 */
	protected class BaseManagerConfig extends BaseRegistryConfig implements IManagerConfig<Descriptor, Entity> {

		protected BaseManagerConfig() {
		}

		@Override
		public ITypedFilter<IConfigurationElement> getConfigurationElementFilter() {
			return configurationElementFilter;
		}

		@Override
		public String getExtensionName() {
			return managerExtensionName != null ? managerExtensionName : extensionName;
		}

		@Override
		public Class<? extends Entity> getEntityIntfClass() {
			return entityIntfClass;
		}

		@Override
		public String getProviderExtensionElementName() {
			return providerExtensionElementName;
		}

		protected boolean constructorMatches(Class<?> argType) {
			return IRegistryConfig.class.isAssignableFrom(argType);
		}

		@Override
		public boolean isAutoEnable() {
			// With no explicit choice, test mode true yields false and test mode false yields
			// true; an explicit isAutoEnable(false) wins in either mode.
			return autoEnable != null ? autoEnable : !isTestMode();
		}

		@Override
		public IRegistry<Descriptor> createRegistry(IExtensionManager extMgr) {
			// An extension manager already held by the factory, whether copied from the source
			// factory or set by an earlier call, must be the same instance; the first one given is
			// then kept for later calls.
			if (ManagerConfigFactory.this.extMgr != null && ManagerConfigFactory.this.extMgr != extMgr) {
				throw new IllegalArgumentException("two different extension managers");
			}
			ManagerConfigFactory.this.extMgr = extMgr;
			Constructor<IRegistry<Descriptor>> constr = null;
			// pick the first public constructor taking a single registry config
			for (Constructor<?> c : registryClass.getConstructors()) {
				Class<?>[] parameterTypes = c.getParameterTypes();
				// constructorMatches accepts a parameter declared as IRegistryConfig or any
				// subtype of it; subclasses may override the test.
				if (parameterTypes.length == 1 && constructorMatches(parameterTypes[0])) {
					constr = (Constructor<IRegistry<Descriptor>>) c;
					break;
				}
			}
			if (constr == null) {
				throw new IllegalArgumentException("no constructor of " + registryClass + " takes IRegistryConfig");
			}
			try {
				// Any reflective failure, including an exception thrown inside the registry
				// constructor, is rethrown as IllegalArgumentException with the cause attached.
				return constr.newInstance(this);
			} catch (Exception e) {
				throw new IllegalArgumentException("could not construct registry", e);
			}
		}

		@Override
		public String getSyncJobLabel() {
			// Example: a factory that never called withSyncLabel returns "Scanning...".
			return syncLabel != null ? syncLabel : "Scanning...";
		}
	}

	/**
	 * Adds the descriptor element, EMF class, property scope and detector element getters on top
	 * of the basic manager config.
	 */
	protected class BaseExtensionBackedManagerConfig extends BaseManagerConfig implements
			IExtensionBackedRegistryConfig<Descriptor> {

		protected BaseExtensionBackedManagerConfig() {
		}

		@Override
		public String getDescriptorExtensionElementName() {
			return extensionDescriptorElementName;
		}

		@Override
		public EClass getEmfDescriptorClass() {
			return emfClass;
		}

		@Override
		public String getPropertyScope() {
			return propertyScope;
		}

		@Override
		public String getDetectorExtensionElementName() {
			return detectorExtensionElementName;
		}
	}

	/**
	 * Adds the database element name on top of the extension-backed config.
	 */
	protected class BaseDatabaseBackedManagerConfig extends BaseExtensionBackedManagerConfig implements
			IDatabaseBackedRegistryConfig<Descriptor> {

		protected BaseDatabaseBackedManagerConfig() {
		}

		@Override
		public String getExtensionDatabaseElementName() {
			return extensionDatabaseElementName;
		}
	}

	/**
	 * Copies each registry setting listed here field by field from the source factory; the
	 * descriptor interface and implementation classes go through the superclass constructor.
	 */
	protected ManagerConfigFactory(RegistryConfigFactory<Descriptor> descFactory) {
		super(descFactory.descIntfClass, descFactory.descClass);
		bundleId = descFactory.bundleId;
		configurationElementFilter = descFactory.configurationElementFilter;
		detectionJobLabel = descFactory.detectionJobLabel;
		detectorExtensionElementName = descFactory.detectorExtensionElementName;
		extensionDatabaseElementName = descFactory.extensionDatabaseElementName;
		extensionDescriptorElementName = descFactory.extensionDescriptorElementName;
		extensionName = descFactory.extensionName;
		emfClass = descFactory.emfClass;
		extMgr = descFactory.extMgr;
		persistTransient = descFactory.persistTransient;
		persistDetected = descFactory.persistDetected;
		noPreferences = descFactory.noPreferences;
		dependedRegistries = descFactory.dependedRegistries;
		dependedProperties = descFactory.dependedProperties;
		addedEvent = descFactory.addedEvent;
		removedEvent = descFactory.removedEvent;
		preferenceScopeId = descFactory.preferenceScopeId;
		propertyScope = descFactory.propertyScope;
		reporter = descFactory.reporter;
		testMode = descFactory.testMode;
	}

	public static <Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>> ManagerConfigFactory<Descriptor, Entity> forRegistryAndEntity(
			RegistryConfigFactory<Descriptor> descFactory, Class<? extends Entity> entityIntfClass) {
		// A null entity class is rejected here at once instead of waiting for config creation.
		ManagerConfigFactory<Descriptor, Entity> factory = new ManagerConfigFactory<Descriptor, Entity>(descFactory);
		if (entityIntfClass == null) {
			throw new IllegalArgumentException("no entity interface class");
		}
		factory.entityIntfClass = entityIntfClass;
		return factory;
	}

	/**
	 * Each override only narrows the return type, so chained calls keep access to the manager
	 * setters; the cast succeeds only if the superclass call returns this same factory.
	 */
	@Override
	public ManagerConfigFactory<Descriptor, Entity> forBundle(String bundleId) {
		return (ManagerConfigFactory<Descriptor, Entity>) super.forBundle(bundleId);
	}

	@Override
	public ManagerConfigFactory<Descriptor, Entity> isTestMode(boolean testMode) {
		return (ManagerConfigFactory<Descriptor, Entity>) super.isTestMode(testMode);
	}

	@Override
	public ManagerConfigFactory<Descriptor, Entity> withConfigurationElementFilter(
			ITypedFilter<IConfigurationElement> configurationElementFilter) {
		return (ManagerConfigFactory<Descriptor, Entity>) super.withConfigurationElementFilter(configurationElementFilter);
	}

	@Override
	public ManagerConfigFactory<Descriptor, Entity> withPreferenceScope(String preferenceScopeId) {
		return (ManagerConfigFactory<Descriptor, Entity>) super.withPreferenceScope(preferenceScopeId);
	}

	@Override
	public ManagerConfigFactory<Descriptor, Entity> withDetector(String detectorExtensionElementName,
			String detectionJobLabel) {
		return (ManagerConfigFactory<Descriptor, Entity>) super.withDetector(detectorExtensionElementName,
				detectionJobLabel);
	}

	@Override
	public ManagerConfigFactory<Descriptor, Entity> persistTransientDescriptors(boolean isPersisting) {
		return (ManagerConfigFactory<Descriptor, Entity>) super.persistTransientDescriptors(isPersisting);
	}

	@Override
	public ManagerConfigFactory<Descriptor, Entity> persistDetectedDescriptors(boolean persistDetected) {
		return (ManagerConfigFactory<Descriptor, Entity>) super.persistDetectedDescriptors(persistDetected);
	}

	@Override
	public ManagerConfigFactory<Descriptor, Entity> withDependedRegistries(IRegistry<?>... registries) {
		return (ManagerConfigFactory<Descriptor, Entity>) super.withDependedRegistries(registries);
	}

	@Override
	public ManagerConfigFactory<Descriptor, Entity> withDependedProperties(boolean addedEvent, boolean removedEvent,
			String... dependedProperties) {
		return (ManagerConfigFactory<Descriptor, Entity>) super.withDependedProperties(addedEvent, removedEvent,
				dependedProperties);
	}

	@Override
	public ManagerConfigFactory<Descriptor, Entity> withExtensionName(String extensionName) {
		return (ManagerConfigFactory<Descriptor, Entity>) super.withExtensionName(extensionName);
	}

	@Override
	public ManagerConfigFactory<Descriptor, Entity> withExtensionDescriptorElement(
			String extensionDescriptorElementName, String propertyScope) {
		return (ManagerConfigFactory<Descriptor, Entity>) super.withExtensionDescriptorElement(
				extensionDescriptorElementName, propertyScope);
	}

	@Override
	public ManagerConfigFactory<Descriptor, Entity> withExtensionManager(IExtensionManager extMgr) {
		return (ManagerConfigFactory<Descriptor, Entity>) super.withExtensionManager(extMgr);
	}

	@Override
	public ManagerConfigFactory<Descriptor, Entity> withExtensionDatabaseElement(String extensionDatabaseElementName) {
		return (ManagerConfigFactory<Descriptor, Entity>) super
				.withExtensionDatabaseElement(extensionDatabaseElementName);
	}

	/**
	 * This label will be used when a sync job is run
	 */
	public ManagerConfigFactory<Descriptor, Entity> withSyncLabel(String syncLabel) {
		// Null is allowed and restores the default label.
		this.syncLabel = syncLabel;
		return this;
	}
	
	public ManagerConfigFactory<Descriptor, Entity> withRegistry(
			Class<? extends BaseRegistry<Descriptor>> registryClass) {
		// Required before any create method; a null class is rejected here instead of failing
		// later in createRegistry.
		if (registryClass == null) {
			throw new IllegalArgumentException("no registry class provided");
		}
		this.registryClass = registryClass;
		return this;
	}

	public ManagerConfigFactory<Descriptor, Entity> withProviderExtensionElement(String providerExtensionElementName) {
		// Either this or withNoProviderExtension must be called before a config is created.
		this.providerExtensionElementName = providerExtensionElementName;
		return this;
	}

	public ManagerConfigFactory<Descriptor, Entity> withNoProviderExtension() {
		noProviderExtension = true;
		return this;
	}

	public ManagerConfigFactory<Descriptor, Entity> isAutoEnable(boolean isAutoEnable) {
		// An explicit value here overrides the test-mode default used by isAutoEnable.
		this.autoEnable = isAutoEnable;
		return this;
	}
	
	/**
	 * Runs after the inherited validateConfig in every create method; for example, a factory with
	 * registry and entity classes but neither provider call fails with the
	 * providerExtensionElement message.
	 */
	protected void validateManagerConfig() {
		if (registryClass == null) {
			throw new IllegalArgumentException("registryClass() should be called");
		}
		if (entityIntfClass == null) {
			throw new IllegalArgumentException("no entity interface class");
		}
		if (providerExtensionElementName == null && !noProviderExtension) {
			throw new IllegalArgumentException("providerExtensionElement() should be called");
		}
	}

	/**
	 * Returns the plain variant, whose type does not implement the extension-backed or
	 * database-backed config interfaces.
	 */
	public IManagerConfig<Descriptor, Entity> createManagerConfig() {
		validateConfig();
		validateManagerConfig();
		return new BaseManagerConfig();
	}


	/**
	 * Adds the database-backed validation to the base and manager checks; the returned config
	 * implements both the extension-backed and the database-backed interfaces.
	 */
	public IManagerConfig<Descriptor, Entity> createDatabaseBackedManagerConfig() {
		validateConfig();
		validateManagerConfig();
		validateDatabaseBackedConfig();
		return new BaseDatabaseBackedManagerConfig();
	}

	/**
	 * Adds the extension-backed validation to the base and manager checks; the returned config
	 * exposes the descriptor, detector and property scope settings.
	 */
	public IManagerConfig<Descriptor, Entity> createExtensionBackedManagerConfig() {
		validateConfig();
		validateManagerConfig();
		validateExtensionBackedConfig();
		return new BaseExtensionBackedManagerConfig();
	}

}
