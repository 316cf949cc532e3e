package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;

/**
 * Manager settings on top of the registry ones: the entity interface, the provider extension
 * element name and the auto-enable flag.
 */
public interface IManagerConfig<Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>> extends
		IDescriptorManagerConfig<Descriptor> {

	Class<? extends Entity> getEntityIntfClass();

	String getProviderExtensionElementName();
	
	/**
	 * Returns true if all entities should be enabled up front, without
	 * evaluating the content each time.
	 */
	boolean isAutoEnable();

}
