/*
 * Device context that exposes its type and family through getType and getFamily, along with
 * property keys and the known type, family and reset type values.
 */
package com.pelnelio.ide.tcf.services;

public interface IDeviceContext extends ISLSService.Context {

    static public final String PROP_TYPE = "Type";
    static public final String PROP_FAMILY = "Family";
    static public final String PROP_DEVICE_ID = "DeviceId";
    static public final String PROP_LOCKED = "Locked";
    static public final String PROP_CONNECTED = "Connected";
    static public final String PROP_INDETERMINATE = "Indeterminate";
    static public final String PROP_UNSUPPORTED = "Unsupported";
    /**
     * The key "Sticky" is the same string as IBaseSLSService.PROP_STICKY.
     */
    static public final String PROP_STICKY = "Sticky";
    static public final String PROP_BOARD_ID = "BoardID";

    static public final String PROP_AGENT_ID = "AgentID";
    
    /**
     * Case differs between the two type values: "MCU" is uppercase and "kit" is lowercase, so
     * exact comparisons must match it.
     */
    static public final String TYPE_MCU = "MCU";
    static public final String TYPE_KIT = "kit";

    static public final String FAMILY_ARM = "ARM";
    static public final String FAMILY_8051 = "8051";

    /**
     * A reset type name, the kind of string that IDeviceSupport.reset takes as resetType.
     */
    static public final String RESET_TYPE_DEFAULT = "default";

    String getType();
    String getFamily();
}
