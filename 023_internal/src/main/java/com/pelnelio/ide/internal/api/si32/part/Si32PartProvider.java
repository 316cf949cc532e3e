/*
 * Supplies Si32 parts to the stock part provider by overriding its part factory, so each created
 * part uses the Si32 property scope and only ARM descriptors succeed.
 */
package com.pelnelio.ide.internal.api.si32.part;

import com.pelnelio.ide.internal.api.part.core.StockPartProvider;
import com.pelnelio.ide.internal.api.part.core.manager.IPartProvider;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroup;

public class Si32PartProvider extends StockPartProvider implements IPartProvider {
	
	protected IPart createPart(IPartDescriptor partDescriptor, IPartGroup parent) {
		// The part is given the providing bundle's id. Non-ARM descriptors throw
		// IllegalArgumentException.
		return new Si32Part(partDescriptor, parent, this.providingBundle);
	}
}
