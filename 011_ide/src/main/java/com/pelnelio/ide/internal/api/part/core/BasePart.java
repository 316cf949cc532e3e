package com.pelnelio.ide.internal.api.part.core;

import com.pelnelio.ide.internal.api.core.BaseDescriptorEntity;
import com.pelnelio.ide.internal.part.model.MPart;
import com.pelnelio.ide.internal.part.model.PartModelFactory;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroup;

/**
 * This is the base class for a Part (MCU).
 */
public class BasePart extends BaseDescriptorEntity<IPartDescriptor> implements IPart {

	private IPartGroup parentGroup;

	/**
	 * Constructs a new Base Part for a given {@link IPartDescriptor descriptor} and {@link IPartGroup parent}.<br>
	 * <b>Note: </b>Should only be called by implementing Part provider classes
	 * @param partDesc the part descriptor
	 * @param parentGroup the parent group
	 * @param providingBundleId the id of the providing bundle
	 */
	public BasePart(IPartDescriptor partDesc, IPartGroup parentGroup, String providingBundleId) {
		// The model's parent is the descriptor's parent id, or null when the descriptor has none.
		// The parentGroup argument is stored as given and may be null, as StockPartProvider passes
		// when the group lookup fails.
		super(partDesc, PartModelFactory.eINSTANCE.createMPart(), providingBundleId);
		((MPart)getModel()).setParent(partDesc.getParent() == null ? null : partDesc.getParent().getId());
		this.parentGroup = parentGroup;
	}

	@Override
	public String toString() {
		return "Part: " + super.toString();
	}

	/**
	 * Parts use the "part" scope; PartGroup uses "partGroup".
	 */
	protected String getDefaultPropertyScope() {
		return "part";
	}

	/**
	 * Returns the parent {@link IPartGroup group} of the part.
	 */
	@Override
	public IPartGroup getParent() {
		return parentGroup;
	}


	/**
	 * Returns the architecture family of the part.
	 */
	@Override
	public String getArchitectureFamily() {
		// Fails with ClassCastException if the property holds a non-String value.
		return (String)getProperty("architectureFamily");
	}

}
