package com.pelnelio.ide.internal.part.core;

import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.core.BaseDescriptorImpl;
import com.pelnelio.ide.internal.api.part.core.manager.PartGroupProperties;
import com.pelnelio.ide.internal.part.model.MPartGroup;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

import java.util.ArrayList;
import java.util.List;

/***********************************************************************************
 * The Class part group descriptor.
 ***********************************************************************************/
public class PartGroupDescriptor extends BaseDescriptor implements IPartGroupDescriptor {

	/** The parent. */
	private IPartGroupDescriptor parent;

	/** The group. */
	protected MPartGroup group;

	/** The groups. */
	private List<IPartGroupDescriptor> groups = new ArrayList<IPartGroupDescriptor>(1);

	/** The parts. */
	private List<IPartDescriptor> parts = new ArrayList<IPartDescriptor>(1);

	/**
	 * Instantiates a new part group descriptor.
	 *
	 * @param parent the parent
	 * @param group the group
	 */
	public PartGroupDescriptor(IPartGroupDescriptor parent, MPartGroup group) {
		super(group);
		this.parent = parent;
		this.group = group;
	}

	/**
	 * @param copy
	 * @see com.pelnelio.ide.internal.api.core.BaseDescriptor#copyInto(com.pelnelio.ide.internal.api.core.BaseDescriptorImpl)
	 */
	@Override
	public void copyInto(BaseDescriptorImpl copy) {
		// The copy gets the same parent and model, and its lists gain this group's children by
		// reference. addAll appends without the duplicate check that addGroup and addPart apply.
		// These fields are set before the base class copies its own state.
		if( copy instanceof PartGroupDescriptor){
			((PartGroupDescriptor)copy).parent = this.parent;
			((PartGroupDescriptor)copy).group = this.group;
			((PartGroupDescriptor)copy).groups.addAll(this.groups);
			((PartGroupDescriptor)copy).parts.addAll(this.parts);
		}
		super.copyInto(copy);
	}

	/**
	 * @return the parent
	 */
	public IPartGroupDescriptor getParent() {
		return this.parent;
	}

	/**
	 * @return the parts
	 */
	public IPartDescriptor[] getParts() {
		// A fresh array each call, so changes to it never reach the internal list.
		return parts.toArray(new IPartDescriptor[parts.size()]);
	}

	/**
	 * @return the groups
	 */
	public IPartGroupDescriptor[] getGroups() {
		return groups.toArray(new IPartGroupDescriptor[groups.size()]);
	}

	/**
	 * @return true, if is empty
	 */
	public boolean isEmpty(){
		// Empty only when the group has neither parts nor subgroups.
		if( this.parts.isEmpty() && this.groups.isEmpty()){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Adds the group.
	 *
	 * @param group the group
	 */
	public void addGroup(IPartGroupDescriptor group) {
		// A group already present, compared with equals, is not added twice. Order of first
		// insertion is kept.
		if( !this.groups.contains(group) ){
			this.groups.add(group);
		}
	}

	/**
	 * Adds the part.
	 *
	 * @param desc the desc
	 */
	public void addPart(IPartDescriptor desc) {
		// Same duplicate rule as addGroup, applied to parts.
		if( !this.parts.contains(desc) ){
			this.parts.add(desc);
		}
	}

	/**
	 * Removes the group.
	 *
	 * @param group the group
	 */
	public void removeGroup(IPartGroupDescriptor group) {
		// Removing a group that is not present does nothing.
		this.groups.remove(group);
	}

	/**
	 * Removes the part.
	 *
	 * @param desc the desc
	 */
	public void removePart(IPartDescriptor desc) {
		this.parts.remove(desc);
	}

	public MPartGroup getMGroup() {
		return group;
	}

	/**
	 * @return the id, prefixed with the parent's id when there is a parent
	 * @see com.pelnelio.ide.part.core.IPartGroupDescriptor#getId()
	 */
	public String getId() {
		// Not cached, unlike PartDescriptor. It is rebuilt through the parent chain on every call,
		// so renaming an ancestor changes it. For example, "root" then "sub" gives "root.sub".
		return (parent != null ? parent.getId() + '.' : "") + this.getName();
	}

	/**
	 * Gets the default property scope.
	 *
	 * @return the default property scope
	 */
	@Override
	protected String getDefaultPropertyScope() {
		// Properties of groups are read from the "partGroup" scope, not the "part" scope used by
		// parts.
		return PartGroupProperties.PART_GROUP_PROPERTY_SCOPE;
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.ide.part.core.IPartGroupDescriptor#getArchitectureFamily()
	 */
	@Override
	public String getArchitectureFamily() {
		return (String)getProperty(PartGroupProperties.ARCHITECTURE_FAMILY);
	}

}
