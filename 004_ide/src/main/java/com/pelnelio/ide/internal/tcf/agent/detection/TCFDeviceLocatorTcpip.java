/*
 * A network-device locator built on the shared devices base, tagged tcpip and refreshed on the
 * TCP/IP interval token.
 */
package com.pelnelio.ide.internal.tcf.agent.detection;

/**
 * Device locator for detecting network-based adapters.
 */
public class TCFDeviceLocatorTcpip extends BaseTCFDeviceLocatorDevices {

    public TCFDeviceLocatorTcpip() {
        super("tcfTcpipDevices", "Network Devices", "tcpip", TCFDeviceLocatorTokens.REFRESH_INTERVAL_TCPIP);
    }

}
