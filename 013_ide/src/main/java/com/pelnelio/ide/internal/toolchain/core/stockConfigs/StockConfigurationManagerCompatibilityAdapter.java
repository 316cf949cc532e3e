/*
 * Extends descriptor compatibility matching so that a grammar token naming a template also matches
 * stock configurations derived from it. The other side is taken either as a descriptor or resolved
 * by id through the stock manager. The adapter then walks the chain of base templates, comparing
 * each base template id with the token, and falls back to the base adapter when none matches.
 */
package com.pelnelio.ide.internal.toolchain.core.stockConfigs;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.ObjectUtils;
import com.pelnelio.ide.internal.api.core.manager.BaseDescriptorCompatibilityAdapter;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorCompatibilityAdapter;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationManager;

/**
 * A special compatibility adapter used by the {@link StockConfigurationManager} 
 * to handle stock configurations by template id.
 */
public class StockConfigurationManagerCompatibilityAdapter
extends BaseDescriptorCompatibilityAdapter<IStockConfigurationDescriptor>
implements IDescriptorCompatibilityAdapter<IStockConfigurationDescriptor> {

	/**
	 * Resolves stock ids and gives access to the template registry; the constructor rejects null.
	 */
	private IStockConfigurationManager mgr;

	public StockConfigurationManagerCompatibilityAdapter(IStockConfigurationManager mgr) {
		super(IStockConfigurationDescriptor.class);
		if (mgr == null)
			throw new IllegalArgumentException();
		this.mgr = mgr;
	}
	
	
	@Override
	public boolean hasOtherMatch(String otherId,IDescriptor otherDesc, String token) {
		
		IStockConfigurationDescriptor stock = null;
			
		// A stock descriptor that is passed in is used directly; anything else is resolved by id
		// through the manager.
		if (otherDesc instanceof IStockConfigurationDescriptor)
			stock = (IStockConfigurationDescriptor) otherDesc;
		else
			stock = mgr.findDescriptor(otherId);
		
		// walk up the template hierarchy looking for a base template matching the token
		while (stock != null) {
			
			// Only base template ids are compared here. For a stock from template "b" with base
			// "a", the token "a" matches at once, while "b" is left to the base adapter.
			if (ObjectUtils.equals(stock.getBaseTemplateId(), token))
				return true;
			
			stock = mgr.getTemplateRegistry().findDescriptor(stock.getBaseTemplateId());
		} 

		// No ancestor template matched, so the base adapter's default matching decides.
		return super.hasOtherMatch(otherId, otherDesc, token);
	}
}
