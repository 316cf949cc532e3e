/*
 * Concrete toolchain descriptor, built either empty or from a model descriptor, whose properties
 * are read under the toolchain scope.
 */
package com.pelnelio.ide.internal.api.toolchain.core;

import com.pelnelio.ide.core.ScriptReferenced;
import com.pelnelio.ide.internal.api.core.BaseVersionedDescriptor;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;

@ScriptReferenced
public class ToolchainDescriptor extends BaseVersionedDescriptor implements IToolchainDescriptor {

	public ToolchainDescriptor() {
	}

	public ToolchainDescriptor(MDescriptor desc) {
		super(desc);
	}

	@Override
	protected String getDefaultPropertyScope() {
		return ToolchainProperties.PROPERTY_SCOPE;
	}

	@Override
	public IRegistry<IToolchainDescriptor> getRegistry() {
		// The cast is unchecked, so it assumes the registry attached to this descriptor holds
		// toolchain descriptors.
		return (IRegistry<IToolchainDescriptor>) super.getRegistry();
	}

}
