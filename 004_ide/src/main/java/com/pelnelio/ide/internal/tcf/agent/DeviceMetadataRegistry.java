/*
 * Keeps a registry of device metadata descriptors named by device ID, persisted under the
 * "deviceMetadata" preference scope. findOrCreateDescriptor gives each device ID a descriptor,
 * creating and registering one on first request.
 */
package com.pelnelio.ide.internal.tcf.agent;

import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.core.manager.BaseRegistry;
import com.pelnelio.ide.internal.api.core.manager.IRegistryConfig;
import com.pelnelio.ide.internal.api.core.manager.RegistryConfigFactory;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceMetadataDescriptor;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceMetadataRegistry;

/**
 * This is a persisted registry of {@link IDeviceMetadataDescriptor}s for use by this agent.
 */
public class DeviceMetadataRegistry extends BaseRegistry<IDeviceMetadataDescriptor> implements IDeviceMetadataRegistry {

	public static IDeviceMetadataRegistry create() {
		return new DeviceMetadataRegistry();
	}

	private DeviceMetadataRegistry() {
		super(createConfig());
		// Preferences are loaded once, at construction, after the base registry has its
		// configuration.
		loadPrefs(null);
	}

	private static IRegistryConfig<IDeviceMetadataDescriptor> createConfig() {
		return RegistryConfigFactory.forDescriptor(IDeviceMetadataDescriptor.class, DeviceMetadataDescriptor.class)
				.persistTransientDescriptors(true)
				.withPreferenceScope("deviceMetadata") //$NON-NLS-1$
				.forBundle("com.pelnelio.ide.tcf.agent") //$NON-NLS-1$
				.createRegistryConfig();
	}

	@Override
	public IDeviceMetadataDescriptor findOrCreateDescriptor(String deviceId) {
		// Lookup and registration go through INSTANCE, not this object. A new descriptor is named
		// by the device ID, so a later call with the same ID finds it.
		IDeviceMetadataDescriptor descr = INSTANCE.findDescriptor(deviceId);
		if (descr == null) {
			descr = INSTANCE.createDescriptor();
			((IWriteableDescriptor)descr).setName(deviceId);
			INSTANCE.registerDescriptor(descr);
		}
		return descr;
	}
}
