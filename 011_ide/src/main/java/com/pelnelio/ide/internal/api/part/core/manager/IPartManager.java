package com.pelnelio.ide.internal.api.part.core.manager;

import com.pelnelio.ide.internal.api.core.manager.IManager;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroup;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

import org.eclipse.core.runtime.CoreException;

/***********************************************************************************
 * The interface part manager.
 ***********************************************************************************/
public interface IPartManager extends IManager<IPartDescriptor, IPart>, IPartRegistry{

	/** The none part id. */
	public static final String NONE_PART_ID = "com.pelnelio.mcu.none";

	/**
	 * Gets the registry.
	 *
	 * @return the registry
	 */
	public IPartRegistry getRegistry();

	/**
	 * Gets the all groups.
	 *
	 * @return the all groups
	 */
	public IPartGroup[] getAllGroups();

	/**
	 * Gets the all group ids.
	 *
	 * @return the all group ids
	 */
	public String[] getAllGroupIds();

	/**
	 * Find group.
	 *
	 * @param id the id
	 * @return the i part group
	 */
	public IPartGroup findGroup(String id);

	/**
	 * Gets the i part group.
	 *
	 * @param desc the desc
	 * @return the i part group
	 * @throws CoreException the core exception
	 */
	public IPartGroup getGroup(IPartGroupDescriptor desc) throws CoreException;

	/**
	 * Checks if is compatible with part.
	 *
	 * @param desc the desc
	 * @param partId the part id
	 * @return true, if is compatible with part
	 */
	public boolean isCompatibleWithPartOrGroup(IPartGroupDescriptor desc, String partId);

}
