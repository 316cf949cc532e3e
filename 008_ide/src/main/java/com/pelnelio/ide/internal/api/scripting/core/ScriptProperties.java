package com.pelnelio.ide.internal.api.scripting.core;

/**
 * Property strings for references to the properties of the model elements. All
 * properties are from the point of view of the application. The associated
 * property values can be messages or code.
 * 
 */
public final class ScriptProperties
{

	/** The scope key under which the data of a compatible scope is saved */
	public static final String PROPERTY_SCOPE = "scriptSupport";

	/** The type of the scripting engine implementation */
	public static final String CLASS = "class";
	
	/** The extensions supported by the engine, comma separated list */
	public static final String FILE_EXTENSIONS = "fileExtensions";
}
