/*
 * Connectivity service interface that holds only constants: the property keys describing a
 * connection context, the strings the Type property can take, and the transport IDs.
 */
package com.pelnelio.ide.tcf.services;

public interface IConnectivity extends ISLSService {

    public static final String NAME = "Connectivity";

    ////////////////////////////////////////////////////////////////////////////
    // Context property definitions
    ////////////////////////////////////////////////////////////////////////////
    static public final String PROP_TYPE = "Type";
    static public final String PROP_VENDOR = "Vendor";
    /**
     * Vendor values compare exactly, with space and case included, e.g. "Pelnelio".
     */
    static public final String VENDOR_PELNELIO = "Pelnelio";
    static public final String VENDOR_SEGGER = "Segger";
    static public final String PROP_SERVICES = "Services";
    static public final String PROP_LOCAL = "Local";
    static public final String PROP_VID = "VID";
    static public final String PROP_PID = "PID";
    /**
     * The key "SerialNumber" is the same string as IDeviceKitContext.PROP_SERIAL_NUMBER, so both
     * constants name the same key.
     */
    static public final String PROP_SERIALNUMBER = "SerialNumber";
    static public final String PROP_MANUFACTURER = "Manufacturer";
    static public final String PROP_PRODUCT = "Product";
    static public final String PROP_RELEASE = "Release";
    static public final String PROP_ADDRESS = "Address";
    static public final String PROP_PORT = "Port";
    static public final String PROP_HOST_NAME = "HostName";

    /**
     * These Type values are the same strings as the transport IDs below, so "usb" reads
     * identically in either role.
     */
    static public final String TYPE_VALUE_USB = "usb";
    static public final String TYPE_VALUE_TCP_IP = "tcpip";
    static public final String TYPE_VALUE_SERIAL = "serial";

    ////////////////////////////////////////////////////////////////////////////
    // Transport IDs
    ////////////////////////////////////////////////////////////////////////////
    static public final String TRANSPORT_ID_TCPIP = "tcpip";
    /**
     * TRANSPORT_ID_USB and TYPE_VALUE_USB are both "usb", so comparing a string cannot tell which
     * constant it came from.
     */
    static public final String TRANSPORT_ID_USB = "usb";
    static public final String TRANSPORT_ID_SERIAL = "serial";
}
