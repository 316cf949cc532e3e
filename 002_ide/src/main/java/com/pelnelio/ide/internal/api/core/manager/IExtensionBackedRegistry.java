package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;

/**
 * An {@link IRegistry} that specifies an extension point, an extension element,
 * and a list of element-to-emfType converters from that element. These are defined
 * in a {@link IExtensionBackedRegistryConfig} which is passed to the implementation
 * These definitions are used internally to deserialize the EMF database of descriptors.
 */
public interface IExtensionBackedRegistry<Descriptor extends IDescriptor> extends IRegistry<Descriptor> {
	/**
	 * Narrowed further by IDatabaseBackedRegistry to its database-backed config.
	 */
	public IExtensionBackedRegistryConfig<Descriptor> getRegistryConfig();
}
