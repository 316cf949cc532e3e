package com.pelnelio.ide.part.core;

import com.pelnelio.ide.core.ScriptReferenced;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.api.part.core.IMemoryRegion;
import com.pelnelio.ide.internal.api.part.core.IPartOrGroupDescriptorBase;

/**
 * Interface for accessing part descriptors.
 * The purpose of this class is to provide
 * an interface to access part-specific
 * descriptions. The part descriptor provides
 * basic information about the part.
 *
 */
@ScriptReferenced
public interface IPartDescriptor extends IPartOrGroupDescriptorBase<IPartGroupDescriptor> {

	/**
	 * Returns the part registry that manages the part.
	 *
	 * @return part registry
	 */
	@Override
	public IRegistry<IPartDescriptor> getRegistry();

	/**
	 * Returns the parent group of this part. While all parts must have a parent,
	 * group will simply have the root group as a parent if there's no explicit
	 * grouping defined in XML.
	 *
	 * @return parent of this part
	 */
	public IPartGroupDescriptor getParent();

	/**
	 * Returns a list of all memory regions on the part in the form of {@link IMemoryRegion}
	 * lists.
	 *
	 * @return all memory regions; NEVER returns null
	 */
	public IMemoryRegion[] getMemoryRegions();
}
