/*
 * Registry for module descriptors, built on the extension-backed versioned base through a config
 * factory that ModuleManager passes into its own config. The constructor taking a config exists so
 * that this builder can create the registry.
 */
package com.pelnelio.ide.internal.project.core.modules;

import com.pelnelio.ide.internal.api.core.manager.BaseExtensionBackedVersionedRegistry;
import com.pelnelio.ide.internal.api.core.manager.IExtensionBackedRegistryConfig;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.api.core.manager.RegistryConfigFactory;
import com.pelnelio.ide.internal.api.project.core.modules.IModuleDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.project.core.Activator;

public class ModuleRegistry extends BaseExtensionBackedVersionedRegistry<IModuleDescriptor> {

	/**
	 * Constructor needed for creating the registry using config
	 */
	public ModuleRegistry(IExtensionBackedRegistryConfig<IModuleDescriptor> config) {
		super(config);
	}
	
	// =================================================================================================================
	static RegistryConfigFactory<IModuleDescriptor> createFactory() {
		// Reads "moduleDescriptor" elements of the "moduleSupport" extension and persists
		// transient descriptors under the "modules/" preference scope. The SDK manager is listed
		// as a registry this one depends on.
		return RegistryConfigFactory.forDescriptor(
					IModuleDescriptor.class, 
					ModuleDescriptor.class)
				.forBundle(Activator.ID)
				.withPreferenceScope("modules/")
				.persistTransientDescriptors(true)
				.withDependedRegistries(new IRegistry[]{(IRegistry) SDK.manager()})
				.withExtensionName("moduleSupport")
				.withExtensionDescriptorElement(
						"moduleDescriptor", 
						"module")
				.withDetector("moduleDetector", "Detecting modules...");
	}
}
