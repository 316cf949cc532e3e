package com.pelnelio.ide.internal.tcf.agent.detection;

/**
 * Device locator for detecting USB debug adapters.
 */
public class TCFDeviceLocatorUSB extends BaseTCFDeviceLocatorDevices {

    /**
     * USB adapters poll more often: REFRESH_INTERVAL_USB defaults to 5.
     */
    public TCFDeviceLocatorUSB() {
        super("tcfUsbDevices", "USB Devices", "usb", TCFDeviceLocatorTokens.REFRESH_INTERVAL_USB);
    }
}
