package com.pelnelio.ide.internal.api.core.manager;

/**
 * A class that holds <b>public</b> property keys of the "core" property scope.
 * The properties in this class usually specify general properties that are
 * valid for all descriptors, regardless of what type they are.
 */
public final class CoreProperties {

    /**
     * This is the string representing the "scope" of the properties in this
     * class.
     */
    public static final String PROPERTY_SCOPE = "core";

    /**
     * Property "version" holds the version string of the descriptor, for example "1.2.0".
     */
    public static final String VERSION = "version";

    /**
     * Property "installableUnits" holds the installable units of the descriptor.
     */
    public static final String INSTALLABLE_UNITS = "installableUnits";

    /**
     * Property "builtin" holds a boolean value true if the descriptor is
     * built-in to the platform.
     */
    public static final String BUILTIN = "builtin";

    /**
     * The key for the boolean detected property which is set when a descriptor is found
     * during a scan operation.
     */
    public static final String DETECTED = "detected";

    /**
     * Property "keywords" holds the keywords of the descriptor.
     */
    public static final String KEYWORDS = "keywords";

    /**
     * Property "moreInfoUri" holds a URI pointing to more information about the descriptor.
     */
    public static final String MORE_INFO_URI = "moreInfoUri";

    /**
     * Property "partCompatibility" holds a string "grammar" specifying
     * what parts the descriptor is compatible with.
     */
    public static final String PART_COMPATIBILITY = "partCompatibility";

    /**
     * Property "kitCompatibility" holds a string "grammar" specifying
     * what kits the descriptor is compatible with.
     */
    public static final String KIT_COMPATIBILITY = "kitCompatibility";

    /**
     * Hints to a UI component that a descriptor should not be shown.
     */
    public static final String HIDDEN = "hidden";

    public static final String AUTO_ENABLE = "autoEnable";

    /**
     * validateDescriptorInstallPath treats a descriptor without this property as valid and checks
     * the file system only when it is set.
     */
    public static final String INSTALLATION_PATH = "installationPath";

    /**
     * Holds the installation path of the descriptor as used in development mode.
     */
    public static final String DEV_MODE_INSTALLATION_PATH = "devModeInstallationPath";

    public static final String PREFERRED = "preferred";

    /**
     * Marks descriptors that are explicitly scheduled for installation.
     */
    public static final String TO_BE_INSTALLED = "toBeInstalled";

    /**
     * Descriptors with this property set to "true" cannot be disabled.
     */
    public static final String ALWAYS_ENABLED = "alwaysEnabled";

    public static final String BUNDLED = "bundled";

    /**
     * handleDescriptorLoadingErrorText stores the plain error text under this key, while the
     * HTML-wrapped form goes into the description.
     */
    public static final String SCANNED_ERROR_MESSAGE = "scannedErrorMessage";

    /**
     * Prevent instantiation since this is a static constants class.
     */
    private CoreProperties() {
    }
}
