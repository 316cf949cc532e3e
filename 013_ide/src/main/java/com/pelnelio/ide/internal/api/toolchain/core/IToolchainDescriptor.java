/*
 * Descriptor type for toolchains, narrowing getRegistry to return a registry of toolchain
 * descriptors.
 */
package com.pelnelio.ide.internal.api.toolchain.core;

import com.pelnelio.ide.core.IVersionedDescriptor;
import com.pelnelio.ide.core.ScriptReferenced;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;

@ScriptReferenced
public interface IToolchainDescriptor extends IVersionedDescriptor {

	@Override
	IRegistry<IToolchainDescriptor> getRegistry();

}
