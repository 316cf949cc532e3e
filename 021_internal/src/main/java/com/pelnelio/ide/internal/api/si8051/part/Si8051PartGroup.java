/*
 * Part group identical to PartGroup except that its default property scope is the Si8051 part
 * scope, the same scope Si8051Part reports.
 */
package com.pelnelio.ide.internal.api.si8051.part;

import com.pelnelio.ide.internal.api.part.core.PartGroup;
import com.pelnelio.ide.part.core.IPartGroup;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

public class Si8051PartGroup extends PartGroup {

	public Si8051PartGroup(IPartGroupDescriptor groupDesc, IPartGroup parentGroup, String providingBundleId) {
		super(groupDesc, parentGroup, providingBundleId);
	}

	@Override
	protected String getDefaultPropertyScope() {
		return Si8051PartProperties.PROPERTY_SCOPE;
	}

}
