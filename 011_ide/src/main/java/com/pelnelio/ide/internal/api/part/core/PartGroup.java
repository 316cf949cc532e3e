package com.pelnelio.ide.internal.api.part.core;

import com.pelnelio.ide.internal.api.core.BaseDescriptorEntity;
import com.pelnelio.ide.internal.part.model.MPartGroup;
import com.pelnelio.ide.internal.part.model.PartModelFactory;
import com.pelnelio.ide.part.core.IPartGroup;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

/**
 * This is the base class for a Part Group (i.e. MCU Family).
 */
public class PartGroup extends BaseDescriptorEntity<IPartGroupDescriptor> implements IPartGroup {

	private IPartGroup parentGroup;

	/**
	 * Base constructor for a part group. Intended to be called by implementing
	 * part group providers.
	 * @param groupDesc the part group descriptor model object
	 * @param parent the parent of this part group
	 * @param providingBundleId the id of the bundle that provides this part group
	 */
	public PartGroup(IPartGroupDescriptor groupDesc, IPartGroup parent, String providingBundleId) {
		// The model's parent is the descriptor's parent id, or null for a top-level descriptor.
		// The parent argument is stored as given. StockPartGroupProvider passes null for root
		// groups.
		super(groupDesc, PartModelFactory.eINSTANCE.createMPartGroup(), providingBundleId);
		((MPartGroup)getModel()).setParent(groupDesc.getParent() == null ? null : groupDesc.getParent().getId());
		this.parentGroup = parent;
	}

	@Override
	public String toString() {
		return "Part Group: " + super.toString();
	}

	/**
	 * Groups use the "partGroup" scope; BasePart uses "part".
	 */
	protected String getDefaultPropertyScope() {
		return "partGroup";
	}

	/**
	 * Returns the parent part group of this part group.
	 */
	@Override
	public IPartGroup getParent() {
		return parentGroup;
	}

	/**
	 * Returns the architecture family of this part group.
	 */
	@Override
	public String getArchitectureFamily() {
		// Fails with ClassCastException if the property holds a non-String value.
		return (String)getProperty("architectureFamily");
	}
}
