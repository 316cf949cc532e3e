/*
 * Descriptor for per-device metadata. It reads properties in the "core" scope by default and
 * accepts property names it does not know.
 */
package com.pelnelio.ide.internal.tcf.agent;

import com.pelnelio.ide.core.IWriteablePropertyAccess;
import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceMetadataDescriptor;

public class DeviceMetadataDescriptor extends BaseDescriptor implements IDeviceMetadataDescriptor {

	public DeviceMetadataDescriptor() {}
	
	public DeviceMetadataDescriptor(MDescriptor desc) {
		super(desc);
	}

	protected String getDefaultPropertyScope() {
		return "core"; //$NON-NLS-1$
	}
	
	@Override
	protected void configurePropertyAccess(IWriteablePropertyAccess access) {
		super.configurePropertyAccess(access);
		// Turned off so that metadata with any property name can be set without a warning.
		access.setWarnOnUnknownProperty(false);	
	}

}
