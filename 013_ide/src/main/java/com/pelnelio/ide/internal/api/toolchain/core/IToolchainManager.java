/*
 * Manager contract for toolchains that adds compatibility checks between toolchain descriptors and
 * a toolchain id, plus an id constant meaning no toolchain.
 */
package com.pelnelio.ide.internal.api.toolchain.core;

import com.pelnelio.ide.internal.api.core.manager.IVersionedManager;

public interface IToolchainManager extends IVersionedManager<IToolchainDescriptor, IToolchain> {
	final static String NONE_TOOLCHAIN_ID = "com.pelnelio.ide.project.core.noToolChain:0.0.0";

	public boolean isCompatibleWithToolchain(IToolchainDescriptor descriptor, String toolchainId);
	public IToolchainDescriptor[] getCompatibleToolchainDescriptors(IToolchainDescriptor descriptor);
}
