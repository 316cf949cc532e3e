/*
 * Entity provider that the stock configuration manager registers; it turns each stock descriptor
 * into a stock configuration entity attached to the toolchain entity of the descriptor's parent.
 */
package com.pelnelio.ide.internal.toolchain.core.stockConfigs;

import com.pelnelio.ide.internal.api.core.manager.BaseMapEntityProvider;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainManager;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfiguration;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;

import org.eclipse.core.runtime.CoreException;

public class StockConfigurationProvider
extends BaseMapEntityProvider<IStockConfigurationDescriptor, IStockConfiguration> {

	/**
	 * The same toolchain manager the stock manager uses, so parents resolve consistently.
	 */
	private IToolchainManager tcMgr;

	public StockConfigurationProvider(IToolchainManager tcMgr) {
		this.tcMgr = tcMgr;
	}
	
	@Override
	protected IStockConfiguration createEntity(IStockConfigurationDescriptor desc,
			String providingBundleId) throws CoreException {
		
		// The entity is bound to the parent toolchain's entity, which also qualifies the entity's
		// id with "#" and the toolchain id.
		IToolchain tc = tcMgr.get(desc.getParent());
		// The bundle id passed here is the one under which the descriptor was contributed.
		return new BaseStockConfiguration(tc, desc, providingBundleId);
	}
}
