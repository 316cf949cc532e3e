/*
 * Adds two option names for 8051 debug adapters to the IDebugAdapter option set.
 */
package com.pelnelio.ide.tcf.services;

public interface IDebugAdapter8051 extends IDebugAdapter {

    static public final String OPTION_POWER_OFF_AFTER_DISCONNECT  = "powerOffAfterDisconnect";

    static public final String OPTION_C2_CLOCKSTROBE_SPEED        = "c2ClockStrobeSpeed";
}
