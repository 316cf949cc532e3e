/*
 * Plugs into the stock group provider by overriding its group factory, so each group it creates is
 * an Si8051PartGroup; descriptor, parent and providing bundle id are passed through unchanged.
 */
package com.pelnelio.ide.internal.api.si8051.part;

import com.pelnelio.ide.internal.api.part.core.PartGroup;
import com.pelnelio.ide.internal.api.part.core.StockPartGroupProvider;
import com.pelnelio.ide.internal.api.part.core.manager.IPartGroupProvider;
import com.pelnelio.ide.part.core.IPartGroup;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

import org.eclipse.core.runtime.CoreException;

public class Si8051PartGroupProvider extends StockPartGroupProvider implements IPartGroupProvider {

	@Override
	protected PartGroup createPartGroup(IPartGroupDescriptor groupDesc, IPartGroup parent, String providingBundleId) throws CoreException {
		return new Si8051PartGroup(groupDesc, parent, providingBundleId);
	}

}
