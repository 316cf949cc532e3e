package com.pelnelio.ide.internal.api.part.core.manager;

/***********************************************************************************
 * The Class part group properties.
 ***********************************************************************************/
public final class PartGroupProperties extends PartCommonProperties {

	/**
	 * Constructor.
	 */
	private PartGroupProperties(){}

	/** The Constant PART_GROUP_PROPERTY_SCOPE. */
	final static public String PART_GROUP_PROPERTY_SCOPE = "partGroup";

}
