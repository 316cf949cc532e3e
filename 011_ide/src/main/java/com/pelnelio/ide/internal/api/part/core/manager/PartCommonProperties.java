package com.pelnelio.ide.internal.api.part.core.manager;

/***********************************************************************************
 * The Class part common properties.
 ***********************************************************************************/
public class PartCommonProperties {

	/** The Constant PART_PROPERTY_SCOPE. */
	final static public String PART_PROPERTY_SCOPE = "part";

	/** The Constant PART_GROUP_PROPERTY_SCOPE. */
	final static public String PART_GROUP_PROPERTY_SCOPE = "partGroup";

	/** The Constant ARCHITECTURE_FAMILY. */
	final static public String ARCHITECTURE_FAMILY = "architectureFamily";

	/** The Constant MEMORY_REGIONS property. */
	final static public String MEMORY_REGIONS = "memoryRegions";

	/** The Constant GROUP_NAME. */
	final static public String GROUP_NAME = "groupName";

	/** The Constant CATEGORY. */
	final static public String CATEGORY = "category";

}
