/*
 * Registry of metadata descriptors, with a shared instance from DeviceMetadataRegistry.create().
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.tcf.agent.DeviceMetadataRegistry;

public interface IDeviceMetadataRegistry extends IRegistry<IDeviceMetadataDescriptor> {

	/**
	 * Built once, when this interface is first initialized.
	 */
	public static final IDeviceMetadataRegistry INSTANCE = DeviceMetadataRegistry.create();
	
	IDeviceMetadataDescriptor findOrCreateDescriptor(String agentId);
}
