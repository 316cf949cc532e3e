/*
 * Entity provider that builds a plain BaseToolchain for each toolchain descriptor it is asked to
 * create, passing along the id of the bundle that supplied it.
 */
package com.pelnelio.ide.internal.api.toolchain.core;

import com.pelnelio.ide.internal.api.core.manager.BaseMapEntityProvider;

import org.eclipse.core.runtime.CoreException;

public class StockToolchainProvider extends BaseMapEntityProvider<IToolchainDescriptor, IToolchain> implements IToolchainProvider {

	public StockToolchainProvider() {
	}

	@Override
	protected IToolchain createEntity(IToolchainDescriptor desc, String providingBundleId) throws CoreException {
		return new BaseToolchain(desc, providingBundleId);
	}
}
