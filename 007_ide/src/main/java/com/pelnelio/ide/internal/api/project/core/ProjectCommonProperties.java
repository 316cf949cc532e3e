package com.pelnelio.ide.internal.api.project.core;

/**
 * Property key names. Changing a value changes which stored setting is read.
 */
public class ProjectCommonProperties {

    public static final String PROPERTY_SCOPE = "projectCommon";
    public static final String TOOLCHAIN_ID = "toolchainId";
    public static final String SDK_ID = "sdkId";
    public static final String KIT_ID = "kitId";
    public static final String PART_ID = "partId";
    public static final String REFERENCED_MODULES = "referencedModules";
    /**
     * Holds a BuildArtifactType value rather than a string, because ProjectDescriptor casts it on
     * read.
     */
    public static final String BUILD_ARTIFACT_TYPE = "buildArtifactType";
    // This user settings property is used for storing extra tool settings
    public static final String USER_SETTINGS = "userSettings";

    /**
     * The unique identifier of the selected import mode
     */
    public static final String IMPORT_MODE_ID = "importModeId";

    /**
     * Stores the state of the "Update Origin" button.
     */
    public static final String COPIED_FILES_ORIGIN_STATE = "copiedFilesOriginState";
}
