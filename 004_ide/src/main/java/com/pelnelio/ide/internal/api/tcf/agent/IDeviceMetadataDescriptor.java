/*
 * Marker type for metadata descriptors that adds nothing to IDescriptor.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.core.IDescriptor;

public interface IDeviceMetadataDescriptor extends IDescriptor {
	
	
}
