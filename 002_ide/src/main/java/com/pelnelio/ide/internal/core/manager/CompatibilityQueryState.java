package com.pelnelio.ide.internal.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.TextUtils;

/**
 * Represents the state during a evaluation of a 
 * single compatibility grammar query.
 * The state remembers e.g. if earlier rules have already been satisfied or
 * not under a certain place in the grammar.
 */
public class CompatibilityQueryState {

	final String otherDescriptorId;
	final String otherQualifier;
	final String[] otherIdSegments;
	final IDescriptor otherDesc;

	/** Set to true if a "ALL" or single failing rule was accepted to prevent "ALL" rules from being applied.*/
	boolean allAccepted = false;	
	/** Set to true if a "ALL" or single failing rule was rejected to prevent "ALL" rules from being applied.*/
	boolean allRejected = false;
	/** Set to true as soon as any item in the parent group was accepted*/
	boolean groupAccepted = false;
	
	public CompatibilityQueryState(IDescriptor otherDesc) {
		this(otherDesc, null);
	}
	
	public CompatibilityQueryState(String descriptorId) {
		this(null, descriptorId);
	}

	private CompatibilityQueryState(IDescriptor otherDesc, String descriptorId) {

		this.otherDesc = otherDesc;
		// When a descriptor is given, its own ID is used and the string ID is ignored.
		descriptorId = (otherDesc==null ? descriptorId : otherDesc.getId());
		if (descriptorId!=null) {
			// Splits only at the first colon. "a.b.c:q" gives qualifier "q" and segments
			// ["a","b","c"], while the full ID, qualifier included, is kept.
			int myColonIdx = descriptorId.indexOf(':');
			if (myColonIdx >=0) {
				otherQualifier = descriptorId.substring(myColonIdx+1);
				otherDescriptorId = descriptorId;
				otherIdSegments = TextUtils.splitByCharacter(descriptorId.substring(0, myColonIdx), '.');
			} else {
				otherDescriptorId = descriptorId;
				otherQualifier = null;
				otherIdSegments = TextUtils.splitByCharacter(otherDescriptorId, '.');	
			}			
		} else {
			// With neither a descriptor nor an ID, all derived fields are null.
			this.otherDescriptorId = null;
			this.otherQualifier = null;
			this.otherIdSegments = null;
		}
	}
}
