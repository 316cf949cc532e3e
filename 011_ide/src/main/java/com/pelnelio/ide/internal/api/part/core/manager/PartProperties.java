package com.pelnelio.ide.internal.api.part.core.manager;

/***********************************************************************************
 * The Class part properties.
 ***********************************************************************************/
public final class PartProperties extends PartCommonProperties {

	/**
	 * Constructor.
	 */
	private PartProperties(){}



	/** The Constant PART_PROPERTY_SCOPE. */
	final static public String PART_PROPERTY_SCOPE = "part";



}
