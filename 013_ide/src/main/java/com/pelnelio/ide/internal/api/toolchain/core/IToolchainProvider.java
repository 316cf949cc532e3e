/*
 * Binds the generic entity provider to toolchain descriptors and toolchains.
 */
package com.pelnelio.ide.internal.api.toolchain.core;

import com.pelnelio.ide.internal.api.core.manager.IEntityProvider;

public interface IToolchainProvider extends IEntityProvider<IToolchainDescriptor, IToolchain> {
}
