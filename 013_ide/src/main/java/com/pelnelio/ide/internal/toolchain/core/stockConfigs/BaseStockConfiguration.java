package com.pelnelio.ide.internal.toolchain.core.stockConfigs;

import com.pelnelio.ide.internal.api.core.BaseDescriptorEntity;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfiguration;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;

public class BaseStockConfiguration
extends BaseDescriptorEntity<IStockConfigurationDescriptor>
implements IStockConfiguration {

	private IToolchain toolchain;

	public BaseStockConfiguration(IToolchain tc, IStockConfigurationDescriptor desc,
			String providingBundleId) {
		
		super(desc, providingBundleId);
		
		setParent(tc);
	}
	
	// The id is the descriptor's, which is already qualified with the owning toolchain's id
	@Override
	public String getId() {
		
		// Descriptor id "cfg" under toolchain "gcc" is "cfg#gcc", and so is the entity's; the
		// manager finds entities (e.g. the default selection) by this id.
		return super.getId();
	}
	
	@Override
	protected String getDefaultPropertyScope() {
		
		return "stockConfig";
	}
	
	@Override
	public IToolchain getParent() {
		
		return toolchain;
	}

	@Override
	public void setParent(IToolchain tc) {
		
		toolchain = tc;
	}
	
	@Override
	public int hashCode() {
		
		final int prime = 31;
		int result = super.hashCode();
		// The toolchain takes part here and in equals, so the same descriptor under two toolchains
		// gives two unequal entities.
		result = prime * result + ((toolchain == null) ? 0 : toolchain.hashCode());
		
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Exact class check: a subclass instance is never equal to a BaseStockConfiguration.
		if (getClass() != obj.getClass())
			return false;
		BaseStockConfiguration other = (BaseStockConfiguration) obj;
		if (toolchain == null) {
			if (other.toolchain != null)
				return false;
		} else if (!toolchain.equals(other.toolchain))
			return false;
		
		return true;
	}

}
