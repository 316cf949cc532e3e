/*
 * Registry of debug descriptors, with a shared instance and a per-part lookup of descriptor paths.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.tcf.agent.DeviceDebugRegistry;
import com.pelnelio.ide.part.core.IPart;

import java.util.Map;

import org.eclipse.core.runtime.IPath;

public interface IDeviceDebugInfoRegistry extends IRegistry<IDeviceDebugDescriptor> {

	public static final IDeviceDebugInfoRegistry INSTANCE = DeviceDebugRegistry.create();
	
	/**
	 * resolveDeviceDescriptors treats a null result as an error and an empty array as a reason to
	 * use the default.
	 */
	IPath[] getDeviceDescriptors(IPart part, Map<String, Object> attrs);
}
