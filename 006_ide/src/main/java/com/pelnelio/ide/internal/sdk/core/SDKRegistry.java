package com.pelnelio.ide.internal.sdk.core;

import com.pelnelio.ide.internal.api.core.manager.BaseExtensionBackedVersionedRegistry;
import com.pelnelio.ide.internal.api.core.manager.DescriptorUtils;
import com.pelnelio.ide.internal.api.core.manager.IExtensionBackedRegistryConfig;
import com.pelnelio.ide.internal.api.core.manager.RegistryConfigFactory;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;

/**
 * Adds default settings for SDK oriented registries.
 * 
 * @see SDKManager
 */
public class SDKRegistry extends BaseExtensionBackedVersionedRegistry<ISDKDescriptor> {
	/**
	 * These are the preference properties used with this registry.
	 */
	protected static final String PREF_SCOPE = "sdkManager/";

	// --- extension XML elements

	/**
	 * The element name used by detectors written against this manager.
	 */
	public static final String SDK_DETECTOR_ELEMENT = "sdkDetector";

	/**
	 * The element name used to create static descriptor's.
	 */
	public static final String SDK_DESCRIPTOR_ELEMENT = "sdkDescriptor";

	/**
	 * Constructor for <code>SDKRegistry</code>.
	 */
	public SDKRegistry(IExtensionBackedRegistryConfig<ISDKDescriptor> config) {
		super(config);
	}

	static RegistryConfigFactory<ISDKDescriptor> createFactory() {
		// Reads Activator.ID at call time, so after start this is the bundle's symbolic name.
		return RegistryConfigFactory.forDescriptor(ISDKDescriptor.class, SDKDescriptor.class)
				.forBundle(Activator.ID)
				.persistDetectedDescriptors(true)
				.persistTransientDescriptors(true)
				.withPreferenceScope(PREF_SCOPE)
				.withDetector(SDK_DETECTOR_ELEMENT, "Scanning SDKs...")
				.withExtensionName("sdkSupport")
				.withExtensionDescriptorElement(SDK_DESCRIPTOR_ELEMENT, "sdk");
	}

	@Override
	protected boolean verifyDescriptor(ISDKDescriptor descr) {
		// basic verification is performed first
		if (!super.verifyDescriptor(descr)) {
			return false;
		}
		// A descriptor whose install path fails validation is rejected even when the base checks
		// pass.
		return DescriptorUtils.validateDescriptorInstallPath(descr);
	}
}
