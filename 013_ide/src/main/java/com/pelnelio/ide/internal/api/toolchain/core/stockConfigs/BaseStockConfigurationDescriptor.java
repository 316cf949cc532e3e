/*
 * A stock configuration descriptor that belongs to a toolchain descriptor and may inherit stock
 * options from a base template named by ID. Its ID carries the parent toolchain ID as a suffix.
 * Equality and hash code add the parent to the base descriptor's own checks. getStockOptions
 * resolves the template through the manager's template registry, collects the base's options
 * first, then appends this descriptor's own stockOptions property, and caches the merged list
 * until the base ID changes.
 */
package com.pelnelio.ide.internal.api.toolchain.core.stockConfigs;

import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.IToolOption;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.toolchain.core.Activator;

import java.util.ArrayList;
import java.util.List;

public class BaseStockConfigurationDescriptor extends BaseDescriptor implements IStockConfigurationDescriptor {

	private IToolchainDescriptor toolchainDesc;
	private List<IToolOption> stockOptions;
	private String baseId;

	public BaseStockConfigurationDescriptor() {
		super();
	}
	
	public BaseStockConfigurationDescriptor(MDescriptor desc) {
		super(desc);
	}
	
	public BaseStockConfigurationDescriptor(IToolchainDescriptor toolchainDesc) {
		super();
		this.toolchainDesc = toolchainDesc;
	}
	
	public BaseStockConfigurationDescriptor(IToolchainDescriptor toolchainDesc, MDescriptor desc) {
		super(desc);
		this.toolchainDesc = toolchainDesc;
	}

	/**
	 * Returns the descriptor ID of a stock configuration. The ID of a 
	 * stock configuration always contains the toolchain id, i.e. two 
	 * stock configurations for different toolchains will have different IDs 
	 * even if their config is the same.
	 */
	@Override
	public String getId() {
		// Example: a descriptor ID of cfg with a parent whose ID is tc gives cfg#tc; without a
		// parent only the descriptor ID is returned.
		return super.getId() + (toolchainDesc != null ? "#" + toolchainDesc.getId() : "");
	}
	
	@Override
	protected String getDefaultPropertyScope() {
		return StockConfigurationProperties.PROPERTY_SCOPE;
	}

	@Override
	public IToolchainDescriptor getParent() {
		return toolchainDesc;
	}

	@Override
	public void setParent(IToolchainDescriptor tc) {
		toolchainDesc = tc;
	}

	@Override
	public String getBaseTemplateId() {
		return baseId;
	}

	@Override
	public void setBaseTemplateId(String baseId) {
		this.baseId = baseId;
		// Clears the cached merged options so the next getStockOptions call rebuilds them from the
		// new base.
		stockOptions = null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((toolchainDesc == null) ? 0 : toolchainDesc.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		BaseStockConfigurationDescriptor other = (BaseStockConfigurationDescriptor) obj;
		if (toolchainDesc == null) {
			if (other.toolchainDesc != null)
				return false;
		} else if (!toolchainDesc.equals(other.toolchainDesc))
			return false;
		return true;
	}

	@Override
	public synchronized List<IToolOption> getStockOptions(IStockConfigurationManager manager) {
		if (stockOptions == null) {
			List<IToolOption> stockOptions = new ArrayList<IToolOption>();
			
			if (!TextUtils.isEmpty(baseId)) {
				IStockConfigurationDescriptor base = (manager != null ? manager.getTemplateRegistry().findDescriptor(baseId) : null);
				if (base == null) {
					Activator.reporter.logError("unknown base stock configuration id: " + baseId, null);
				} else {
					stockOptions.addAll(base.getStockOptions(manager));
				}
			}
			
			// The property is expected to hold a list of tool options; when it is unset nothing is
			// added, so the result may be empty but is never null.
			List<IToolOption> myStockOptions = (List<IToolOption>) getProperty(StockConfigurationProperties.STOCK_OPTIONS);
			if (myStockOptions != null) {
				stockOptions.addAll(myStockOptions);
			}
			// The local list shadows the field and is stored only once it is fully built.
			this.stockOptions = stockOptions;
		}
		return stockOptions;
	}	
	
	@SuppressWarnings("unchecked")
	public <T> List<T> gatherListProperty(String key) {
		// Always returns a new modifiable list, empty when the property is unset, so callers can
		// change it without altering the stored property list.
		List<T> content = new ArrayList<T>(1);
		Object val = getProperty(key);
		if (val != null) {
			content.addAll((List<T>) val);
		}
		return content;
	}

}
