package com.pelnelio.ide.internal.api.si32.part;

import com.pelnelio.ide.internal.api.part.core.PartGroup;
import com.pelnelio.ide.internal.api.part.core.StockPartGroupProvider;
import com.pelnelio.ide.internal.api.part.core.manager.IPartGroupProvider;
import com.pelnelio.ide.part.core.IPartGroup;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

import org.eclipse.core.runtime.CoreException;

/**
 * The stock provider decides when groups are created. This class only chooses Si32PartGroup as the
 * concrete type.
 */
public class Si32PartGroupProvider extends StockPartGroupProvider implements IPartGroupProvider {
	
	/**
	 * Provide an ARM part group..
	 * 
	 * @throws CoreException  if the creation of the part group fails.
	 */
	protected PartGroup createPartGroup(IPartGroupDescriptor descriptor, IPartGroup parent, String providingBundleId) throws CoreException {
		return new Si32PartGroup(descriptor, parent, providingBundleId);
	}
}
