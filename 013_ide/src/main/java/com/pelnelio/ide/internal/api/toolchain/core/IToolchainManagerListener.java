/*
 * Binds the generic manager listener to toolchain descriptors and toolchains.
 */
package com.pelnelio.ide.internal.api.toolchain.core;

import com.pelnelio.ide.internal.api.core.manager.IManagerListener;

public interface IToolchainManagerListener extends IManagerListener<IToolchainDescriptor, IToolchain> {
}
