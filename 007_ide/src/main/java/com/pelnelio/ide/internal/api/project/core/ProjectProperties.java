package com.pelnelio.ide.internal.api.project.core;

/**
 * Project properties.
 */
@SuppressWarnings("nls")
public final class ProjectProperties extends ProjectCommonProperties {

	/** The scope of the properties in this file, i.e. 'project' */
	public static final String PROPERTY_SCOPE		= "project";

	/**
	 * Holds constants only and is never instantiated.
	 */
	private ProjectProperties() {} // Prevent instantiation

}
