/*
 * Adds prereset and underreset connect methods alongside the normal and attach methods from
 * IDebugAdapter.
 */
package com.pelnelio.ide.tcf.services;

public interface IDebugAdapterARMUDA extends IDebugAdapterARM {

    static public final String CONNECT_METHOD_PRE   = "prereset";
    static public final String CONNECT_METHOD_UNDER = "underreset";
}
