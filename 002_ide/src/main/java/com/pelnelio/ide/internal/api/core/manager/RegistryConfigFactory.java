/*
 * Gathers registry settings through chained setter calls on one mutable factory, then builds one
 * of three config views. The views are inner classes that read the factory's fields each time a
 * getter runs, so setter calls made after a config is created still show up in that config.
 * forDescriptor checks the descriptor interface and class pair, forBundle sets the bundle id and
 * status reporter, and the other with... calls fill optional fields. Each create...Config method
 * first runs validateConfig and then its own kind-specific check, throwing
 * IllegalArgumentException on the first rule broken.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.core.extensions.ExcludeTestPluginsFilter;
import com.pelnelio.ide.internal.api.core.extensions.ExtensionManager;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManager;
import com.pelnelio.ide.internal.api.core.extensions.OnlyTestPluginsFilter;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EClass;

/**
 * RegistryConfigFactory provides a fluent API for creating registry configuration
 * objects.
 *
 * @param <Descriptor> the descriptor type of the configured registry
 */
public class RegistryConfigFactory<Descriptor extends IDescriptor> {
	protected boolean testMode;
	protected String bundleId;
	protected StatusReporter reporter;
	protected Class<? extends Descriptor> descIntfClass;
	protected Class<? extends Descriptor> descClass;
	protected EClass emfClass;
	protected boolean noPreferences;
	protected String preferenceScopeId;
	protected String detectorExtensionElementName;
	protected String detectionJobLabel;
	/**
	 * Boxed so that null can mean "never set": validateConfig treats a null persistTransient as a
	 * missing call, and the getters turn null into false.
	 */
	protected Boolean persistTransient;
	protected Boolean persistDetected;
	protected String propertyScope;
	protected String extensionDescriptorElementName;
	protected String extensionName;
	protected ITypedFilter<IConfigurationElement> configurationElementFilter;
	protected String extensionDatabaseElementName;
	protected IRegistry<?>[] dependedRegistries;
	/**
	 * Stay null until withDependedProperties is called, and the getters then default both to true.
	 */
	protected Boolean addedEvent;
	protected Boolean removedEvent;
	protected String[] dependedProperties;
	protected IExtensionManager extMgr;
	private IDescriptorsPersistence descriptorsPersistence;

	protected class BaseRegistryConfig implements IRegistryConfig<Descriptor> {

		/**
		 * When no manager was supplied and an extension name is set, the first call builds an
		 * ExtensionManager and stores it in the factory's extMgr. Later calls, from any config of
		 * this factory, then return that same instance. If no filter was given, one is chosen and
		 * written back to the factory: test mode keeps only test plugins, otherwise test plugins
		 * are excluded. With no manager and no extension name, the result is null.
		 */
		public IExtensionManager getExtensionManager() {
			if (extMgr == null && extensionName != null) {
				if (configurationElementFilter == null) {
					configurationElementFilter = (testMode ? new OnlyTestPluginsFilter() : new ExcludeTestPluginsFilter());
				}
				extMgr = new ExtensionManager(bundleId, extensionName, configurationElementFilter);
				return extMgr;
			} else {
				return extMgr;
			}
		}

		public boolean isTestMode() {
			return testMode;
		}

		public String getBundleId() {
			return bundleId;
		}

		public StatusReporter getStatusReporter() {
			return reporter;
		}

		public Class<? extends Descriptor> getDescriptorIntfClass() {
			return descIntfClass;
		}

		public Class<? extends Descriptor> getDescriptorClass() {
			return descClass;
		}

		public boolean persistTransientDescriptors() {
			// Null is reachable only after withNoPreferences, because validateConfig otherwise
			// requires persistTransientDescriptors to have been called.
			return (persistTransient != null) ? persistTransient : false;
		}

		public boolean persistDetectedDescriptors() {
			return (persistDetected != null) ? persistDetected : false;
		}

		public String getPreferenceScopeId() {
			return preferenceScopeId;
		}

		public String getDetectionJobLabel() {
			return detectionJobLabel;
		}


		public IDescriptorsPersistence getDescriptorsPersistence() {
			return descriptorsPersistence;
		}

		public IRegistry<?>[] getDependedRegistries() {
			return dependedRegistries;
		}

		public String[] getDependedProperties() {
			// The one-element "installationPath" default applies only when withDependedProperties
			// was never called, and a new array is built on each call. Calling
			// withDependedProperties with no property names stores an empty array, which is
			// returned as is.
			return (dependedProperties != null) ? dependedProperties : new String[] { "installationPath" };
		}

		public boolean getDependedAddedEvent() {
			return (addedEvent != null) ? addedEvent : true;
		}

		public boolean getDependedRemovedEvent() {
			return (removedEvent != null) ? removedEvent : true;
		}

	}

	/**
	 * Adds the extension name and the descriptor, detector and property-scope element settings on
	 * top of the base getters.
	 */
	protected class BaseExtensionBackedRegistryConfig extends BaseRegistryConfig implements
	IExtensionBackedRegistryConfig<Descriptor> {

		public String getExtensionName() {
			return extensionName;
		}

		public String getDescriptorExtensionElementName() {
			return extensionDescriptorElementName;
		}

		public EClass getEmfDescriptorClass() {
			return emfClass;
		}

		public String getDetectorExtensionElementName() {
			return detectorExtensionElementName;
		}
		
		public String getPropertyScope() {
			return propertyScope;
		}

	}


	/**
	 * Extends the extension-backed view with the database element name, so a database-backed
	 * config also answers every extension getter.
	 */
	protected class BaseDatabaseBackedRegistryConfig extends BaseExtensionBackedRegistryConfig implements
	IDatabaseBackedRegistryConfig<Descriptor> {

		public String getExtensionDatabaseElementName() {
			return extensionDatabaseElementName;
		}

	}

	/**
	 * Requires both classes to be non-null, the first to be an interface and the second not, and
	 * the class to implement the interface. This constructor is the only place either field is
	 * assigned.
	 */
	protected RegistryConfigFactory(Class<? extends Descriptor> descIntfClass, Class<? extends Descriptor> descClass) {
		if (descIntfClass == null || descClass == null) {
			throw new IllegalArgumentException("null descriptor classes specified");
		} else if (!descIntfClass.isInterface() || descClass.isInterface()) {
			throw new IllegalArgumentException("descriptor classes need to be interface and class, respectively");
		} else if (!descIntfClass.isAssignableFrom(descClass)) {
			throw new IllegalArgumentException("descriptor interface not assignable from class");
		}

		this.descIntfClass = descIntfClass;
		this.descClass = descClass;
	}

	public static <Descriptor extends IDescriptor> RegistryConfigFactory<Descriptor> forDescriptor(
			Class<? extends Descriptor> descIntfClass, Class<? extends Descriptor> descClass) {
		return new RegistryConfigFactory<Descriptor>(descIntfClass, descClass);
	}

	public RegistryConfigFactory<Descriptor> forBundle(String bundleId) {
		this.bundleId = bundleId;
		// Only forBundle sets the reporter, so validateConfig's reporter check passes once this
		// has run.
		reporter = new StatusReporter(Platform.getBundle(bundleId));
		return this;
	}

	public RegistryConfigFactory<Descriptor> isTestMode(boolean testMode) {
		this.testMode = testMode;
		return this;
	}

	public RegistryConfigFactory<Descriptor> withEmfModelClass(EClass emfClass) {
		this.emfClass = emfClass;
		return this;
	}

	public RegistryConfigFactory<Descriptor> withConfigurationElementFilter(
			ITypedFilter<IConfigurationElement> configurationElementFilter) {
		this.configurationElementFilter = configurationElementFilter;
		return this;
	}

	public RegistryConfigFactory<Descriptor> withPreferenceScope(String preferenceScopeId) {
		this.preferenceScopeId = preferenceScopeId;
		return this;
	}

	/**
	 * Lifts validateConfig's requirement that a preference scope and the transient-persistence
	 * choice were given.
	 */
	public RegistryConfigFactory<Descriptor> withNoPreferences() {
		this.noPreferences = true;
		return this;
	}

	public RegistryConfigFactory<Descriptor> withDescriptorsPersistence(IDescriptorsPersistence descriptorsPersistence) {
		this.descriptorsPersistence = descriptorsPersistence;
		return this;
	}

	public RegistryConfigFactory<Descriptor> withDetector(String detectorExtensionElementName, String detectionJobLabel) {
		this.detectorExtensionElementName = detectorExtensionElementName;
		this.detectionJobLabel = detectionJobLabel;
		return this;
	}

	public RegistryConfigFactory<Descriptor> persistTransientDescriptors(boolean persistTransient) {
		this.persistTransient = persistTransient;
		return this;
	}

	public RegistryConfigFactory<Descriptor> persistDetectedDescriptors(boolean persistDetected) {
		this.persistDetected = persistDetected;
		return this;
	}

	public RegistryConfigFactory<Descriptor> withDependedRegistries(IRegistry<?> ... registries) {
		this.dependedRegistries = registries;
		return this;
	}

	/**
	 * Setting the property names here also fixes both event flags, replacing their default of
	 * true.
	 */
	public RegistryConfigFactory<Descriptor> withDependedProperties(boolean addedEvent, boolean removedEvent, String ... dependedProperties) {
		this.addedEvent = addedEvent;
		this.removedEvent = removedEvent;
		this.dependedProperties = dependedProperties;
		return this;
	}

	public RegistryConfigFactory<Descriptor> withExtensionManager(IExtensionManager extMgr) {
		this.extMgr = extMgr;
		return this;
	}

	public RegistryConfigFactory<Descriptor> withExtensionName(String extensionName) {
		this.extensionName = extensionName;
		return this;
	}

	public RegistryConfigFactory<Descriptor> withExtensionDescriptorElement(String extensionDescriptorElementName, 
			String propertyScope) {
		this.extensionDescriptorElementName = extensionDescriptorElementName;
		this.propertyScope = propertyScope;
		return this;
	}

	public RegistryConfigFactory<Descriptor> withExtensionDatabaseElement(String extensionDatabaseElementName) {
		this.extensionDatabaseElementName = extensionDatabaseElementName;
		return this;
	}

	/**
	 * Checks run in this order: bundle, reporter, preference scope, transient persistence. The
	 * preference and persistence checks are skipped when withNoPreferences was called.
	 */
	protected void validateConfig() {
		if (bundleId == null) {
			throw new IllegalArgumentException("no bundleId specified");
		} else if (reporter == null) {
			throw new IllegalArgumentException("no reporter specified");
		} else if (preferenceScopeId == null && !noPreferences) {
			throw new IllegalArgumentException("preferenceScope() should be called");
		} else if (persistTransient == null && !noPreferences) {
			throw new IllegalArgumentException("persistingDescriptors() should be called");
		}
	}

	public IRegistryConfig<Descriptor> createRegistryConfig() {
		validateConfig();
		// This also throws when extMgr was filled in lazily by getExtensionManager on an earlier
		// config from the same factory, not only when withExtensionManager was called.
		if (extMgr != null) {
			throw new IllegalArgumentException("extension manager specified, not applicable for base registry config");
		}
		return new BaseRegistryConfig();
	}

	protected void validateDatabaseBackedConfig() {
		// An extension name without a database element name is rejected. With no extension name,
		// this check always passes.
		if (extensionName != null && extensionDatabaseElementName == null) {
			throw new IllegalArgumentException("no extension database element reader specified");
		} 
	}

	/**
	 * Unlike createRegistryConfig, this accepts a supplied extension manager.
	 */
	public IDatabaseBackedRegistryConfig<Descriptor> createDatabaseBackedRegistryConfig() {
		validateConfig();
		validateDatabaseBackedConfig();
		return new BaseDatabaseBackedRegistryConfig();
	}

	protected void validateExtensionBackedConfig() {
		if (extensionName == null) {
			throw new IllegalArgumentException("no extension name specified");
		}
	}

	/**
	 * Requires an extension name and rejects a database element name, keeping this view separate
	 * from the database-backed one.
	 */
	public IExtensionBackedRegistryConfig<Descriptor> createExtensionBackedRegistryConfig() {
		validateConfig();
		validateExtensionBackedConfig();
		if (extensionDatabaseElementName != null) {
			throw new IllegalArgumentException("extension database element reader specified, not applicable for extension config");
		}
		return new BaseExtensionBackedRegistryConfig();
	}


}
