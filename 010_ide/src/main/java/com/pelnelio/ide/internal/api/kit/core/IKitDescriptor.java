package com.pelnelio.ide.internal.api.kit.core;

import com.pelnelio.ide.core.IDescriptor;

/**
 * Description of a kit read from its model. A kit that lists no contained parts takes its allowed
 * parts from the base kit, and the base kit serves as its property parent.
 */
public interface IKitDescriptor extends IDescriptor {

	/**
	 * Get the short label for this kit.
	 * @return short label for this kit
	 */

	String getShortLabel();

	/**
	 * Get the category label for this kit.
	 * @return the category label for this kit.
	 */

	String getCategoryLabel();

	/**
	 * Get the IDs of the allowed parts for this kit.
	 * @return never null.
	 */

	String[] getAllowedPartIds();

	/**
	 * Get the allowed part compatibility string for this kit. If part based, this will
	 * just be the part ID; if a custom part, then it will be an expanded custom part string.
	 * This string contains all allowed parts, not just one.
	 * 
	 * See PartCompatibility.isCompatibleWith() for details.
	 * 
	 * @return the compatibility string.
	 */

	String getAllowedPartCompatibility();

	/**
	 * Get the allowed part compatibility string for the given part in this kit.
	 * If part based, this will just be the part ID; if a custom part, then
	 * it will be an expanded custom part string.
	 * 
	 * See PartCompatibility.isCompatibleWith() for details.
	 * 
	 * @return the compatibility string.
	 */

	String getAllowedPartCompatibility(String part);

	/**
	 * Get the base kit ID, or null if no base kit.
	 * @return base kit ID or null
	 */

	String getBaseKitId();

	/**
	 * Convenience method to get the base kit descriptor. Returns null
	 * if there is no base kit.
	 * 
	 * @return base kit descriptor or null
	 */

	public IKitDescriptor getBaseKitDescriptor();

	/**
	 * Whether this is a fixed function kit.
	 * @return true if this is a fixed function kit.
	 */

	boolean isFixedFunction();

	/**
	 * Whether this is a bare board.
	 * @return true if this is a bare board.
	 */

	boolean isBareBoard();
}
