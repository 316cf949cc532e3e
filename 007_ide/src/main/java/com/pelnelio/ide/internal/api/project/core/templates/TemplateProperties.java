package com.pelnelio.ide.internal.api.project.core.templates;

import com.pelnelio.ide.core.ScriptReferenced;

public final class TemplateProperties {
	@ScriptReferenced
	public enum SupportedIDEs {
		SIMPLICITY("SimplicityStudio", "simplicity", ".slsproj"),
		IAR("iar", "iar", ".eww"),
		/**
		 * Keil accepts two project file extensions.
		 */
		KEIL("arm", "keil", ".uvproj", ".uvprojx"),
		;
		
		public final String folderName;
		public final String[] extensions;
		public final String PROPERTY_PROJECT_FILE_URI;
		public final String propertyValue;
		
		/**
		 * 
		 * @param folderName folder name used for this IDE's project files
		 * @param propertyValue value used for this IDE in properties
		 * @param extensions allowed project file extensions, including the dot.
		 */
		SupportedIDEs(String folderName, String propertyValue, String ...extensions) {
			this.folderName = folderName;
			this.extensions = extensions;
			this.propertyValue = propertyValue;
			// This uses toString, so the key depends on propertyValue. For example, KEIL gives
			// "projectFileUri_keil".
			this.PROPERTY_PROJECT_FILE_URI = PROJECT_FILE_URI_BASE + this.toString();
		}
		
		/**
		 * Returns the property value rather than the constant name, so concatenation gives "iar",
		 * not "IAR".
		 */
		@Override
		public String toString() {
			return this.propertyValue;
		}
		
		/**
		 * The match is exact and case-sensitive. Unknown or null input returns null.
		 */
		public static SupportedIDEs getFromProperty(String property) {
			for (SupportedIDEs ide : values()) {
				if (ide.propertyValue.equals(property))
					return ide;
			}
			return null;
		}
		
	}
	
	/**
	 * BaseTemplate and BaseTemplateDescriptor resolve their default properties in this scope.
	 */
	public static final String PROPERTY_SCOPE = "template";

	public final static String ALLOWS_EXISTING_PROJECT = "allowsExistingProject";
	
	public final static String ALLOWS_EXISTING_LOCATION = "allowsExistingLocation";
	
	public final static String REQUIRES_EXISTING_LOCATION = "requiresExistingLocation";
	
	/** The name that will be assigned to the resource. */
	public final static String DEFAULT_NAME = "defaultName";

	/** The category linked to this project. */
	public final static String CATEGORY = "category";

	/** The content root directory from which this template is rooted. */
	public static final String SOURCE_ROOT_URI = "sourceRootUri";

	/** The original source description if a resourceuri or any other special properties of the resource. */
	public static final String SOURCE_URI = "sourceUri";

	/** The original filename, if loaded from a file. */
	public static final String SOURCE_FILENAME = "sourceFilename";

	/** The SDK this project is related to, used for creating new example projects that depend on a specific platform. */
	public static final String CONTRIBUTING_SDK = "contributingSdk";

	/** If some member of the template should be expanded on open. */
	public static final String INITIALLY_OPENED_RESOURCE = "initiallyOpenedResource";

	public static final String COPY_ORIGINAL_CONTENT = "copyOriginalContent";
	
	/** The IDE designations that this project is compatible with. */
	public final static String IDE_COMPATIBILITY = "ideCompatibility";
	
	/** The toolchains that this template is compatible with */
	public final static String TOOLCHAIN_COMPATIBILITY = "toolchainCompatibility";

	/** The kit designations that this project is compatible with */
	public final static String KIT_COMPATIBILITY = "kitCompatibility";
	
	/**
	 * Each per-IDE key is this prefix plus the IDE's property value, e.g.
	 * projectFileUri_simplicity.
	 */
	private final static String PROJECT_FILE_URI_BASE = "projectFileUri_";
	
	/** The project file URI properties for each supported IDE. */
	public final static String PROJECT_FILE_URI_SIMPLICITY = PROJECT_FILE_URI_BASE + SupportedIDEs.SIMPLICITY;
	/**
	 * Same string as SupportedIDEs.KEIL.PROPERTY_PROJECT_FILE_URI. Keep the two derivations in
	 * step.
	 */
	public final static String PROJECT_FILE_URI_KEIL = PROJECT_FILE_URI_BASE + SupportedIDEs.KEIL;
	public final static String PROJECT_FILE_URI_IAR = PROJECT_FILE_URI_BASE + SupportedIDEs.IAR;
	public final static String NAMESPACE = "namespace";
	
	/** The import modes that this project is compatible with */
	public static final String IMPORT_MODE_COMPATIBILITY = "importModeCompatibility";

	/** Determines whether the specified toolchain setup files (such as startup_<part>.s) should be ignored or linked already in the example. **/
	public static final String IGNORE_TOOLCHAIN_SETUP_FILES = "ignoreToolchainSetupFiles";
	
	public static final String REQUIRED_PROJECT_LOCATION = "requiredProjectLocation";
	
	public static final String ALLOW_SPACES_IN_NAME = "allowSpacesInName";
	
	private TemplateProperties() {
		// no-op
	}
	
}
