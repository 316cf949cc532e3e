package com.pelnelio.ide.part.core;

import com.pelnelio.ide.internal.api.part.core.IPartOrGroupDescriptorBase;

/**
 * Interface for part groups. The goal is to make the interface
 * as small as possible while at the same providing enough
 * functionality.
 *
 * Part group can contain other part groups or parts. The root group
 * does not follow this rule: it can contain parts and groups.
 *
 */
public interface IPartGroupDescriptor extends IPartOrGroupDescriptorBase<IPartGroupDescriptor> {

	/**
	 * Returns the parent group. The root group is the only exception: it has no parent.
	 *
	 * @return parent group or null if this is the root group
	 */
	public IPartGroupDescriptor getParent();

	/**
	 * Returns an array of parts that belong to this group. This list is not recursive:
	 * recursive parts must be handled manually using child groups.
	 *
	 * @return a list of parts belonging to this group
	 */
	public IPartDescriptor[] getParts();

	/**
	 * Returns an array of parts child groups. It does not recursively include child
	 * groups, i.e. this is a simple list.
	 *
	 * @return a list of parts child groups
	 */
	public IPartGroupDescriptor[] getGroups();

	/**
	 * Tells whether this group is has no parts and no groups. Result
	 * <code>true</code> means the parts and groups lists are empty.
	 *
	 * @return <code>true</code> if this group is empty, false otherwise
	 */
	public boolean isEmpty();

}
