package com.pelnelio.ide.internal.api.part.core.manager;

/***********************************************************************************
 * Hard coded values defined by the part extension point schemas
 * that are incorporated into the framework.  These get defined in code
 * to allow the extension point schema to focus only on what is extended.
 *
 * It is important to note that properties that are not known beforehand
 * or not defined by those schemas do NOT go in this list
 ***********************************************************************************/

public final class PartTypes {

	/** The Constant MEMORY_REGION. */
	public static final String MEMORY_REGION = "memoryRegion";

	/** The Constant MEMORY_REGION_LIST. */
	public static final String MEMORY_REGION_LIST = "memoryRegionList";

}
