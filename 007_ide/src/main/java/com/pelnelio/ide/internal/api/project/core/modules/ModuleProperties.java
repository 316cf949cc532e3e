package com.pelnelio.ide.internal.api.project.core.modules;

/**
 * Module properties which may be set against the descriptors
 * 
 */
public class ModuleProperties {

	/**The property scope used for modules*/
	public final static String PROPERTY_SCOPE = "module";

	/**The client model uri pointer*/
	public static final String CLIENT_MODEL_URI = "clientModelURI";
	
	/**The build model uri pointer*/
	public static final String BUILD_MODEL_URI = "buildModelURI";
	
	/**Whether or not this module is builtin*/
	public static final String BUILTIN = "builtin";
	
	/**The category of the module*/
	public static final String CATEGORY = "category";
	
	/**The id of the contributing SDK*/
	public static final String CONTRIBUTING_SDK_ID = "contributingSdkId";
	
	/**
	 * This class holds only constants. PROPERTY_SCOPE is BaseModule's default scope, and CATEGORY
	 * is copied from each parsed slsproj.
	 */
	private ModuleProperties() {
	}

}
