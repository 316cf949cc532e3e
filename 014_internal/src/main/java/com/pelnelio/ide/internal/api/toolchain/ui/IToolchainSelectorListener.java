package com.pelnelio.ide.internal.api.toolchain.ui;

import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.ui.ISelectorListener;

/**
 * Listens for a toolchain selection made in a selector.
 */
public interface IToolchainSelectorListener extends ISelectorListener <IToolchainDescriptor, IToolchain> {

}
