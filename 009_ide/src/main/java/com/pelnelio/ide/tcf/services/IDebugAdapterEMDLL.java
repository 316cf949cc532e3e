/*
 * Adds the debugMode option name and its four string values for this adapter type.
 */
package com.pelnelio.ide.tcf.services;

public interface IDebugAdapterEMDLL extends IDebugAdapter {

    static public final String OPTION_DEBUG_MODE = "debugMode";

    static public final String DEBUG_MODE_MCU = "mcu";
    static public final String DEBUG_MODE_IN = "in";
    static public final String DEBUG_MODE_OUT = "out";
    static public final String DEBUG_MODE_OFF = "off";
}
