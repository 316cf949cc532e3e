package com.pelnelio.ide.internal.project.core;

import com.pelnelio.ide.internal.api.toolchain.core.IToolchainProvider;
import com.pelnelio.ide.internal.api.toolchain.core.StockToolchainProvider;

/**
 * Toolchain provider for running Studio with no toolchain support; it is the empty toolchain provider ("Stock Toolchain provider").
 *
 */
public class NoToolchainProvider extends StockToolchainProvider implements IToolchainProvider {  }
