package com.pelnelio.ide.internal.api.part.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IParentable;

/**
 * A generic interface for a part or part group descriptor.
 */
public interface IPartOrGroupDescriptorBase<Parent extends IDescriptor> extends IDescriptor,IParentable<Parent> {

	/**
	 * Constant for the ARM architecture family.
	 */
	static final String ARCHITECTURE_FAMILY_ARM  	= "ARM";
	
	/**
	 * Constant for the 8051 architecture family.
	 */
	static final String ARCHITECTURE_FAMILY_8051 	= "8051";

	
	/**
	 * Returns the architecture family for the part, e.g. ARM or 8051.
	 */
	public String getArchitectureFamily();
	
}
