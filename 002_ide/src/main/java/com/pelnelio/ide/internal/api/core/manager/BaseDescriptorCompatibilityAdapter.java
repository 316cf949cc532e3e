/*
 * Supplies default compatibility answers for descriptors of one interface type. The
 * partCompatibility and kitCompatibility properties, and any descriptor of another type, get the
 * rule "ALL", and all other cases get "". Qualifiers match unless both are present and differ. The
 * fallback check accepts only a descriptor of the same type with the exact id, and no short names
 * or other matches are resolved.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;

/** Default compatibility adapter implementation.
 *
 * @param <Descriptor>
 *            the {@link IDescriptor} interface implemented by concrete
 *            descriptors
 */
public class BaseDescriptorCompatibilityAdapter<Descriptor extends IDescriptor> implements IDescriptorCompatibilityAdapter<Descriptor> {

	/**
	 * Interface that a descriptor's class must be assignable to for it to count as the same type.
	 */
	private Class<? extends IDescriptor> descIntfClass;

	public BaseDescriptorCompatibilityAdapter(Class<? extends IDescriptor> descIntfClass) {
		this.descIntfClass = descIntfClass;
	}
	
	@Override
	public String replaceDefaultCompatibilityRules(String compatibilityProperty,IDescriptor otherDesc) {
		if(compatibilityProperty.equals("partCompatibility"))
			return "ALL";
		if(compatibilityProperty.equals("kitCompatibility"))
			return "ALL";
		//if the other isn't the same descriptor type. Then default to 'ALL'
		if(otherDesc != null && !descIntfClass.isAssignableFrom(otherDesc.getClass()))
			return "ALL";
		return "";
	}
	
	@Override
	public <T extends IDescriptor> boolean qualifierMatches(String qualifier,String otherQualifier,T other) {
		// A null on either side matches anything; for example, null and "x" match, while "x" and
		// "y" do not.
		if((qualifier != null) && (otherQualifier != null) && !qualifier.equals(otherQualifier))
			return false;
		return true;
	}

	@Override
	public boolean doFallbackCompatibilityCheck(IDescriptor otherDesc, String descriptorId) {
		// Compares by equals, so ids must match exactly, including any version text they carry.
		if(otherDesc != null && 
				descIntfClass.isAssignableFrom(otherDesc.getClass()) && 
				otherDesc.getId().equals(descriptorId))
			return true;
		return false;
	}

	@Override
	public <T extends IDescriptor> String resolveShortName(IRegistry<Descriptor> mgr,T otherDesc, String id) {
		return null;
	}

	@Override
	public <T extends IDescriptor> boolean hasOtherMatch(String otherId,
			T other, String token) {
		return false;
	}

}
