package com.pelnelio.ide.internal.api.tcf.agent;

/**
 * Holds the key names used under the "deviceDebug" property scope. The class cannot be
 * instantiated.
 */
public final class DeviceDebugProperties {

    private DeviceDebugProperties() {
    }

    /**
     * The property scope key.
     */
    public static final String PROPERTY_SCOPE = "deviceDebug";
    
    /**
     * The target device (uC) identifier.
     */
    public static final String DERIVATIVE_ID = "derivativeId";

    /**
     * The target device (uC) revision.
     */
    public static final String DERIVATIVE_REVISION = "derivativeRevision";

    /**
     * The detected hardware identifier.
     */
    public static final String HARDWARE_ID = "hardwareId";

    /**
     * The detected hardware revision.
     */
    public static final String HARDWARE_REVISION = "hardwareRevision";
    
}
