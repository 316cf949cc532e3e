package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.core.IDescriptor;

import java.util.Map;

import org.eclipse.core.runtime.IPath;

/**
 * Debug registry entry. matches selects it by device attributes, and fetchDescriptorPaths may
 * return an empty array.
 */
public interface IDeviceDebugDescriptor extends IDescriptor {
	
	/**
	 * Covariant override that narrows the owning registry to IDeviceDebugInfoRegistry.
	 */
	@Override
	IDeviceDebugInfoRegistry getRegistry();
	
	/**
	 * Attempt to match this debug descriptor to the provided attributes.
	 */
	boolean matches(Map<String,Object> attrs);
	
	/**
	 * Provide the part ID of the part package to which this registry entry applies, or that of one of its associated
	 * device groups, or null if neither can be resolved.
	 */
	String getPartOrGroupId();
	
	/**
	 * Retrieves the device descriptor paths specified by this registry entry.
	 * The returned array may have zero length if there are no descriptors defined for this target.
	 */
	IPath[] fetchDescriptorPaths();
}
