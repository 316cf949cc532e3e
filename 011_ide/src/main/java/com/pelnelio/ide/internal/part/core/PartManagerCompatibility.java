/*
 * Compatibility rules between part and group descriptors: it resolves short ids against the
 * enclosing groups, suppresses the default partCompatibility rule text for part or group
 * descriptors, and, as a fallback, treats a part as compatible with any group whose dotted id is a
 * strict prefix of the part id.
 */
package com.pelnelio.ide.internal.part.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.manager.BaseDescriptorCompatibilityAdapter;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.api.part.core.IPartOrGroupDescriptorBase;
import com.pelnelio.ide.internal.api.part.core.manager.IPartRegistry;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroup;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

/** Adapter for checking compatibility between parts and part groups. */
public class PartManagerCompatibility extends BaseDescriptorCompatibilityAdapter<IPartDescriptor>
{
	public PartManagerCompatibility()
	{
		super(IPartOrGroupDescriptorBase.class);
	}

	/**
	 * Test if possibleGroupIdSegments is a strict prefix of partIdSegments,
	 * i.e. the part lies below the group in the id hierarchy.
	 */
	private boolean partIdInGroup(String[] partIdSegments, String[] possibleGroupIdSegments)
	{
		// Equal segment counts mean identical ids, not containment. Example: group "a.b" and part
		// "a.b.c" give 2 < 3 with matching segments, so true, while group "a.bc" fails at the
		// second segment.
		if (possibleGroupIdSegments.length >= partIdSegments.length)
		{
			return false;
		}

		for (int matchIdx = 0; matchIdx < possibleGroupIdSegments.length; matchIdx++)
		{
			if (!partIdSegments[matchIdx].equals(possibleGroupIdSegments[matchIdx]))
			{
				return false;
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	public <T extends IDescriptor> String resolveShortName(IRegistry<IPartDescriptor> mgr, T otherDesc, String id)
	{
		if (otherDesc instanceof IPartOrGroupDescriptorBase)
		{
			IDescriptor groupIter = ((IPartOrGroupDescriptorBase<IPartDescriptor>) otherDesc).getParent();
			while (groupIter != null)
			{
				String possibleId = groupIter.getId() + '.' + id;
				if (mgr.findDescriptor(possibleId) != null
						|| ((IPartRegistry) mgr).findGroupDescriptor(possibleId) != null)
				{
					return possibleId;
				}
				groupIter = ((IPartOrGroupDescriptorBase<IPartDescriptor>) groupIter).getParent();
			}
		}

		return null;
	}

	@Override
	public String replaceDefaultCompatibilityRules(String compatibilityProperty, IDescriptor otherDesc)
	{
		// For part or group descriptors the partCompatibility property contributes an empty rule
		// string.
		if (otherDesc instanceof IPartOrGroupDescriptorBase && compatibilityProperty.equals("partCompatibility"))
		{
			return "";
		}
		return super.replaceDefaultCompatibilityRules(compatibilityProperty, otherDesc);
	}

	/**
	 * The base check runs first; ids are split on a literal dot, so the prefix test compares whole
	 * segments.
	 */
	public boolean doFallbackCompatibilityCheck(IDescriptor otherDesc, String descriptorId)
	{
		if (super.doFallbackCompatibilityCheck(otherDesc, descriptorId))
		{
			return true;
		}

		if ((otherDesc instanceof IPartGroupDescriptor || otherDesc instanceof IPartGroup)
				&& partIdInGroup(descriptorId.split("\\."), otherDesc.getId().split("\\.")))
		{
			return true;
		}

		return false;
	}
}
