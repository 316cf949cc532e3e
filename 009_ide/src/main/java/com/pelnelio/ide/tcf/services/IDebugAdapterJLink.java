/*
 * J-Link debug adapter constants. They cover a target interface property and its values, speed and
 * addressing mode options with their values, network configuration option names, and a stream type
 * ID for application data.
 */
package com.pelnelio.ide.tcf.services;

public interface IDebugAdapterJLink extends IDebugAdapter {

    ////////////////////////////////////////////////////////////////////////////
    // Adapter Context property definitions
    ////////////////////////////////////////////////////////////////////////////

    static public final String PROP_TARGET_INTERFACE = "TargetInterface";
    /**
     * The TargetInterface values are lowercase, and swd, jtag and c2 are the three values given.
     */
    static public final String PROP_TARGET_INTERFACE_SWD = "swd";
    static public final String PROP_TARGET_INTERFACE_JTAG = "jtag";
    static public final String PROP_TARGET_INTERFACE_C2 = "c2";

    ////////////////////////////////////////////////////////////////////////////
    // software J-Link configuration options
    ////////////////////////////////////////////////////////////////////////////

    static public final String OPTION_JLINK_SPEED = "jLinkSpeed";

    static public final String JLINK_SPEED_ADAPTIVE = "adaptive";
    static public final String JLINK_SPEED_AUTO = "auto";
    static public final String JLINK_SPEED_BASE_FREQUENCY = "baseFreq";
    static public final String JLINK_SPEED_MIN_DIVIDER = "minDiv";

    static public final String OPTION_ADDRESSING_MODE = "addressingMode";

    /**
     * ADDRESSING_MODE_SERIAL is "serial", the same text as IConnectivity.TRANSPORT_ID_SERIAL.
     */
    static public final String ADDRESSING_MODE_SERIAL = "serial";
    /**
     * The prefix "usb" begins each of usb0 to usb3, so a startsWith check on it matches all four
     * numbered modes but not "serial".
     */
    static public final String ADDRESSING_MODE_USB_PREFIX = "usb";
    static public final String ADDRESSING_MODE_USB_0 = "usb0";
    static public final String ADDRESSING_MODE_USB_1 = "usb1";
    static public final String ADDRESSING_MODE_USB_2 = "usb2";
    static public final String ADDRESSING_MODE_USB_3 = "usb3";

    // Network configuration options
    static public final String OPTION_DHCP_ENABLED = "dhcp";
    /**
     * These network option names are all lowercase, unlike the camelCase jLinkSpeed and
     * addressingMode.
     */
    static public final String OPTION_IP_ADDRESS = "ipaddress";
    static public final String OPTION_SUBNET_MASK = "subnetmask";
    static public final String OPTION_GATEWAY = "gateway";
    static public final String OPTION_DNS_SERVER = "dnsserver";

    ///////////////////////////////////////////////////////////////////////////
    // AppData stream
    ///////////////////////////////////////////////////////////////////////////

    static public final String STREAM_TYPE_APPDATA = "com.pelnelio.appData";
}
