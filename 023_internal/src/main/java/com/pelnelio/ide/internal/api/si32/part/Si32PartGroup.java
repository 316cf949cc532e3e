package com.pelnelio.ide.internal.api.si32.part;

import com.pelnelio.ide.internal.api.part.core.PartGroup;
import com.pelnelio.ide.part.core.IPartGroup;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

/**
 * Share the logic/behavior in the {@link PartGroup}. This instance can
 * override further behavior.
 */
public class Si32PartGroup extends PartGroup {

	/**
	 * Builds the group through PartGroup unchanged. Only the property scope differs.
	 */
	public Si32PartGroup(IPartGroupDescriptor descriptor, IPartGroup parent, String providingBundleId) {
		super(descriptor, parent, providingBundleId);
		// Do not add anything..rather stay in the base.. 
	}

	@Override
	protected String getDefaultPropertyScope() {
		// Groups use the same scope as Si32Part, so both read properties under "Si32Part".
		return Si32PartProperties.PROPERTY_SCOPE;
	}
}
