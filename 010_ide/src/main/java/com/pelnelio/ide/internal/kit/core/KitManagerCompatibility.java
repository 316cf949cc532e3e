/*
 * Adapts compatibility checks to kit descriptors. A "partCompatibility" rule against a kit, given
 * as a descriptor or an IKit, is replaced by the compatibility strings of the parts the kit
 * allows. The token "com.pelnelio.ide.kit.none" matches anything that is not a kit. All other
 * cases go to the base adapter.
 */
package com.pelnelio.ide.internal.kit.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.manager.BaseDescriptorCompatibilityAdapter;
import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;

public class KitManagerCompatibility extends
		BaseDescriptorCompatibilityAdapter<IKitDescriptor> {

	public KitManagerCompatibility() {
		super(IKitDescriptor.class);
	}

	@Override
	public String replaceDefaultCompatibilityRules(String compatibilityProperty,
			IDescriptor otherDesc) {
		if (compatibilityProperty.equals("partCompatibility")) {
			// Unwrapping lets an IKit and its descriptor yield the same rule text.
			if (otherDesc instanceof IKit) {
				otherDesc = ((IKit) otherDesc).getDescriptor();
			}

			// substitute kit compatibility with contained part compatibility
			if (otherDesc instanceof IKitDescriptor) {
				StringBuilder sb = new StringBuilder();
				IKitDescriptor kit = (IKitDescriptor) otherDesc;
				// Each part's string is followed by one space: parts with "x" and "y" give "x y ",
				// and a kit with no allowed parts gives an empty string.
				for (String partId : kit.getAllowedPartIds()) {
					String partCompat = kit
							.getAllowedPartCompatibility(partId);
					sb.append(partCompat).append(' ');
				}
				return sb.toString();
			}
		}
		return super.replaceDefaultCompatibilityRules(compatibilityProperty,
				otherDesc);
	}

	@Override
	public boolean doFallbackCompatibilityCheck(IDescriptor otherDesc,
			String descriptorId) {
		// Gives the same result as returning the base check directly.
		if (super.doFallbackCompatibilityCheck(otherDesc, descriptorId))
			return true;

		return false;
	}

	@Override
	public <T extends IDescriptor> boolean hasOtherMatch(String otherId,
			T other, String token) {
		// For a kit or IKit this token does not match here, and the base adapter decides.
		if ("com.pelnelio.ide.kit.none".equals(token)) {
			// anything that is not a kit matches the "no kit" token
			if (!(other instanceof IKitDescriptor || other instanceof IKit))
				return true;
		}
		return super.hasOtherMatch(otherId, other, token);
	}
}
