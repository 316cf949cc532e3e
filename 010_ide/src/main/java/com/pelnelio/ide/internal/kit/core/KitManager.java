/*
 * Builds and runs the kit manager on top of the generic database-backed manager: the three factory
 * methods pick a label, a part manager, test mode, a plugin filter and whether the manager is a
 * staging one. The constructor turns these into a manager config through the static createConfig,
 * then registers a BaseKitProvider under the empty key, and reset registers it again. Database
 * calls are forwarded to the KitRegistry named in that config. Enabling a kit also enables each
 * part it allows in the held part manager.
 */
package com.pelnelio.ide.internal.kit.core;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.extensions.ExcludeTestPluginsFilter;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManagerHolder;
import com.pelnelio.ide.internal.api.core.extensions.OnlyTestPluginsFilter;
import com.pelnelio.ide.internal.api.core.manager.BaseManager;
import com.pelnelio.ide.internal.api.core.manager.IDatabaseBackedRegistryConfig;
import com.pelnelio.ide.internal.api.core.manager.IManagerConfig;
import com.pelnelio.ide.internal.api.core.manager.ManagerConfigFactory;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.kit.core.BaseKitProvider;
import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.IKitManager;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManager;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.net.URI;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class KitManager extends BaseManager<IKitDescriptor, IKit> implements
		IKitManager, IExtensionManagerHolder {

	/**
	 * Part manager that receives enable calls for a kit's allowed parts; getAdapter also returns
	 * it for IPartManager.
	 */
	private IPartManager partMgr;
	/**
	 * Prefix printed by toString, one of Current, Staging or Testing from the factory methods.
	 */
	private String label;

	/**
	 * Uses the shared part manager and drops test plugins; unlike the other factories it starts
	 * nothing before returning.
	 */
	public static KitManager create() {
		return new KitManager("Current", Part.manager(), false,
				new ExcludeTestPluginsFilter(), false);
	}

	/**
	 * Passing true as the last argument gives this manager its own preference scope and
	 * persistence settings; postInit runs before the extension manager is started.
	 */
	public static KitManager createStaging(IPartManager partMgr) {
		KitManager kitMgr = new KitManager("Staging", partMgr, false,
				new ExcludeTestPluginsFilter(), true);
		kitMgr.postInit();
		kitMgr.getExtensionManager().startup();
		return kitMgr;
	}

	/**
	 * @param partMgr
	 *            the real, "current" part manager, or a part manager configured
	 *            for testing
	 */
	public static KitManager createForTesting(IPartManager partMgr) {
		// Test mode with only test plugins; the extension manager is started here but postInit is
		// not called.
		KitManager kitMgr = new KitManager("Testing", partMgr, true,
				new OnlyTestPluginsFilter(), false);
		kitMgr.getExtensionManager().startup();
		return kitMgr;
	}

	protected KitManager(String label, IPartManager partMgr, boolean testMode,
			ITypedFilter<IConfigurationElement> filter, boolean temporary) {
		// The config has to exist before the super call, so it comes from a static helper that can
		// only use the arguments.
		super(createConfig(testMode, filter, temporary));
		this.label = label;
		this.partMgr = partMgr;
		// reset calls this same registration again after super.reset, so both paths leave a
		// BaseKitProvider under the empty key.
		registerProvider("", new BaseKitProvider());
	}

	/**
	 * The staging parameter receives the constructor's temporary flag.
	 */
	private static IManagerConfig<IKitDescriptor, IKit> createConfig(
			boolean testMode, ITypedFilter<IConfigurationElement> filter,
			boolean staging) {
		ManagerConfigFactory<IKitDescriptor, IKit> factory = ManagerConfigFactory
				.forRegistryAndEntity(KitRegistry.createFactory(), IKit.class)
				.isTestMode(testMode).withSyncLabel("Initializing kits...")
				.isAutoEnable(false).withConfigurationElementFilter(filter)
				.withRegistry(KitRegistry.class)
				.withProviderExtensionElement("kitProvider");

		// Only staging managers get a separate scope and persist detected and transient
		// descriptors.
		if (staging) {
			factory.withPreferenceScope("kits//staging")
					.persistDetectedDescriptors(true)
					.persistTransientDescriptors(true);
		}

		// getRegistryConfig relies on this being database-backed when it casts back to
		// IDatabaseBackedRegistryConfig.
		return factory.createDatabaseBackedManagerConfig();
	}

	@Override
	public String toString() {
		return new StringBuilder("[").append(label).append("]\n")
				.append(super.toString()).toString();
	}

	@Override
	public Object getAdapter(Class adapter) {
		if (adapter == IPartManager.class)
			return partMgr;
		return super.getAdapter(adapter);
	}

	@Override
	public KitRegistry getRegistry() {
		// The cast holds because createConfig names KitRegistry.class as the registry.
		return (KitRegistry) super.getRegistry();
	}

	@Override
	public IDatabaseBackedRegistryConfig<IKitDescriptor> getRegistryConfig() {
		return (IDatabaseBackedRegistryConfig<IKitDescriptor>) super
				.getRegistryConfig();
	}

	public void registerDatabase(URI uri, String providingBundleId) {
		getRegistry().registerDatabase(uri, providingBundleId);
	}

	public void removeDatabase(URI uri) {
		getRegistry().removeDatabase(uri);
	}

	public boolean isDatabaseRegistered(URI uri) {
		return getRegistry().isDatabaseRegistered(uri);
	}

	public URI[] getAllDatabases() {
		return getRegistry().getAllDatabases();
	}

	public Map<URI, String> getDatabaseToBundlesMap() {
		return getRegistry().getDatabaseToBundlesMap();
	}

	/**
	 * Builds the kit straight from the registered providers for this descriptor and casts the
	 * result to IKit.
	 */
	public IKit forceCreateKit(IKitDescriptor desc) throws CoreException {
		return (IKit) createEntityFromProvider(providers, desc);
	}

	/**
	 * Kits can only be registered through databases or the kitSupport
	 * extension.
	 */
	@Override
	public IKitDescriptor createDescriptor() {
		throw new UnsupportedOperationException(
				"kits must be registered in databases via #registerKitDatabase or the kitSupport extension");
	}

	/**
	 * Kits can only be registered through databases or the kitSupport
	 * extension.
	 */
	@Override
	public IKitDescriptor createDescriptor(MDescriptor desc) {
		throw new UnsupportedOperationException(
				"kits must be registered in databases via #registerKitDatabase or the kitSupport extension");
	}

	public URI[] getTransientDatabaseURIs() {
		return getRegistry().getTransientDatabaseURIs();
	}

	@Override
	public void reset() {
		super.reset();
		registerProvider("", new BaseKitProvider());
	}

	@Override
	protected boolean enableEntity(IKitDescriptor desc) throws CoreException {
		// Parts are enabled only after the base class reports success and the kit entity is found;
		// once super succeeds the result is true even when find returns null.
		if (super.enableEntity(desc)) {
			// make sure the parts in it are enabled
			IKit kit = find(desc);
			if (kit != null) {
				for (IPartDescriptor partDesc : kit
						.getAllowedPartDescriptors()) {
					partMgr.enable(partDesc);
				}
				return true;
			}
			return true;
		}
		return false;
	}
}
