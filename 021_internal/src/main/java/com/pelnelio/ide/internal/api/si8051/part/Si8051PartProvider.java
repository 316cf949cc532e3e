/*
 * Overrides the stock provider's part factory so every part it creates is an Si8051Part, which
 * throws if the descriptor's architecture family is not "8051".
 */
package com.pelnelio.ide.internal.api.si8051.part;

import com.pelnelio.ide.internal.api.part.core.StockPartProvider;
import com.pelnelio.ide.internal.api.part.core.manager.IPartProvider;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroup;

public class Si8051PartProvider extends StockPartProvider implements IPartProvider {

	@Override
	protected IPart createPart(IPartDescriptor partDesc, IPartGroup parentGroup) {
		return new Si8051Part(partDesc, parentGroup, providingBundle);
	}

}
