package com.pelnelio.ide.internal.api.kit.core;

import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.part.core.IPartDescriptor;

/**
 * Runtime entity for a kit descriptor. Part answers depend on the current part registry, so
 * repeated calls may differ after parts are added or removed.
 */
public interface IKit extends IDescriptorEntity<IKitDescriptor> {

	/**
	 * A kit descriptor simply describes the kit, including its base kit, if
	 * any. The IKit interface augments the descriptor with runtime properties
	 * such as whether or not parts are available and, if so, what they are.
	 */

	/**
	 * Whether this is the "none" kit, i.e., no selection
	 * @return true only if this is the "none" kit.
	 */
	boolean isNoneKit();

	/**
	 * Whether the parts allowed by this kit are available, i.e.,
	 * known in the PDL.
	 *
	 * @return true if the parts are available for use.
	 */

	boolean arePartsAvailable();

	/**
	 * Get a list of the descriptors for the allowed parts.
	 * 
	 * @return never null; if no parts allowed, returns a zero length array.
	 */

	IPartDescriptor[] getAllowedPartDescriptors();

	/**
	 * Get the part compatibility string for this allowed part in the kit. If
	 * this is not a custom part, it will simply be the part string.
	 * 
	 * @param part
	 * @return the part compat string.
	 */

	String getAllowedPartCompatibility(IPartDescriptor part);

}
