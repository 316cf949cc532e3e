/*
 * Ties the generic detector contract to toolchain descriptors.
 */
package com.pelnelio.ide.internal.api.toolchain.core;

import com.pelnelio.ide.internal.api.core.manager.IDetector;

public interface IToolchainDetector extends IDetector<IToolchainDescriptor> {

}
