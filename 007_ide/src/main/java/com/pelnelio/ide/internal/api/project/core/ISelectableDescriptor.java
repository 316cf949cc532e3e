package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.core.IDescriptor;

/**
 * Interface for objects that may have an SDK, part, toolchain, and kit associated with it.
 * NOTE: These associated values are not inherently persisted.
 * Adding support for a Selectable descriptor is simply an interface designator. Controlling
 * the life of Descriptor inside a selectable descriptor or creating a Layered Descriptor
 * remains to be determined.
 *  
 */
public interface ISelectableDescriptor extends IDescriptor {

	/**
	 * Returns the kit associated with this object.
	 * 
	 * @return the kit associated if defined; otherwise, null.
	 */
	String getKitId();

    /**
     * Returns the part that is associated with this object.
     * 
     * @return the part if defined; otherwise, null.
     */
    String getPartId();

	/**
	 * Returns the SDK that is associated with this object.
	 * 
	 * @return the SDK if defined; otherwise, null.
	 */
	String getSdkId();
	
	/**
	 * Returns the toolchain that is associated with this object.
	 * 
	 * @return the toolchain if defined; otherwise, null.
	 */
	String getToolchainId();
}
