package com.pelnelio.ide.internal.api.part.core.manager;

import com.pelnelio.ide.internal.api.core.manager.IDatabaseBackedRegistry;
import com.pelnelio.ide.internal.api.part.core.IPartOrGroupDescriptorBase;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

/***********************************************************************************
 * The interface part registry.
 ***********************************************************************************/
public interface IPartRegistry extends IDatabaseBackedRegistry<IPartDescriptor>{

	/**
	 * Gets the all group descriptors.
	 *
	 * @return the all group descriptors
	 */
	public IPartGroupDescriptor[] getAllGroupDescriptors();

	/**
	 * Gets the all group descriptor ids.
	 *
	 * @return the all group descriptor ids
	 */
	public String[] getAllGroupDescriptorIds();

	/**
	 * Gets the root group descriptors.
	 *
	 * @return the root group descriptors
	 */
	public IPartGroupDescriptor[] getRootGroupDescriptors();

	/**
	 * Find group descriptor.
	 *
	 * @param id the id
	 * @return the i part group descriptor
	 */
	public IPartGroupDescriptor findGroupDescriptor(String id);

	/**
	 * Find all group descriptors for.
	 *
	 * @param groupIds the group ids
	 * @return the i part group descriptor[]
	 */
	public IPartGroupDescriptor[] findAllGroupDescriptorsFor(String ... groupIds);

	/**
	 * Find all part or group descriptors for.
	 *
	 * @param partIds the part ids
	 * @return the i part or group descriptor base[]
	 */
	public IPartOrGroupDescriptorBase<IPartDescriptor>[] findAllPartOrGroupDescriptorsFor(String ... partIds);

}
