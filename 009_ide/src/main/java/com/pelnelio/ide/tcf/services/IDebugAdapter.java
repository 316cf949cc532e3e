package com.pelnelio.ide.tcf.services;

import java.util.Map;

import org.eclipse.tcf.protocol.IToken;

/**
 * Gets option commands from IConfigurableContextService and stream commands from
 * IStreamableContextService.
 */
public interface IDebugAdapter extends IConfigurableContextService, IStreamableContextService {

    static public final String NAME = "DebugAdapter";

    ////////////////////////////////////////////////////////////////////////////
    // Adapter Context property definitions
    ////////////////////////////////////////////////////////////////////////////

    static public final String PROP_TYPE = "Type";

    /**
     * Values for PROP_TYPE; "J-Link" is spelled with a hyphen.
     */
    static public final String TYPE_UNKNOWN = "Unknown";
    static public final String TYPE_UDA = "UDA";
    static public final String TYPE_EC3 = "EC3";
    static public final String TYPE_TOOLSTICK = "Toolstick";
    static public final String TYPE_J_LINK = "J-Link";

    ////////////////////////////////////////////////////////////////////////////
    // Device PIDs and VIDs
    ////////////////////////////////////////////////////////////////////////////

    static public final String VID_PELNELIO = "10c4";
    /**
     * IDs are lowercase hex without 0x, so parse with radix 16, e.g. "10c4" is 4292 and "8044" is
     * 32836.
     */
    static public final String PID_USB_DEBUG_ADAPTER = "8044";
    static public final String PID_UDA_DEBUG_ADAPTER = "8045";
    static public final String PID_TOOLSTICK = "8253";

    ////////////////////////////////////////////////////////////////////////////
    // General options
    ////////////////////////////////////////////////////////////////////////////

    /** String array with some string describing where to find device descriptors */
    static public final String OPTION_DEVICE_DESCRIPTOR_PATHS = "deviceDescriptorPaths";

    /** String indicating the way the adapter should connect to the target. */
    static public final String OPTION_CONNECT_METHOD = "connectMethod";
    /**
     * Values for OPTION_CONNECT_METHOD; IDebugAdapterARMUDA adds prereset and underreset.
     */
    static public final String CONNECT_METHOD_NORMAL = "normal";
    static public final String CONNECT_METHOD_ATTACH = "attach";

    /** boolean indicating whether the connect is just to run but not debug. */
    static public final String OPTION_NO_DEBUGGING = "noDebugging";

    ///////////////////////////////////////////////////////////////////////////
    // Adapter connection
    ///////////////////////////////////////////////////////////////////////////

    public IToken connect(String deviceId, Map<String, Object> options, ISLSService.DoneCommand done);

    public IToken disconnect(String deviceId, ISLSService.DoneCommand done);
}
