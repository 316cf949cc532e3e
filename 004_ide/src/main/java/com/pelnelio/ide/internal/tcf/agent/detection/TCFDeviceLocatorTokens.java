/*
 * Device tokens holding the default refresh intervals that the TCF locators pass to their base
 * constructor, one per transport. Each id is the enum's simple name plus the constant name, and
 * metadata is always NORMAL.
 */
package com.pelnelio.ide.internal.tcf.agent.detection;

import com.pelnelio.foundation.device.CoreDeviceTokenMetadata;
import com.pelnelio.foundation.device.DeviceTokenUtils;
import com.pelnelio.foundation.device.IDeviceToken;
import com.pelnelio.foundation.device.IDeviceTokenMetadata;

public enum TCFDeviceLocatorTokens implements IDeviceToken {

    REFRESH_INTERVAL_USB(5),
    REFRESH_INTERVAL_TCPIP(30),
    REFRESH_INTERVAL_SERIAL(30),
    ;

    private final String id;
    private final String label;
    /**
     * The field is never written after construction. Its value is the number given in the
     * constant's declaration, e.g. 5 for the USB interval.
     */
    private Object defaultValue;

    private TCFDeviceLocatorTokens(Object defaultValue) {
        this.defaultValue = defaultValue;
        // None of the constants has a body, so getClass() is the enum class itself. This gives ids
        // like TCFDeviceLocatorTokens.REFRESH_INTERVAL_USB.
        id = getClass().getSimpleName() + '.' + name();
        label = DeviceTokenUtils.label(name());
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public String label() {
        return label;
    }

    @Override
    public IDeviceTokenMetadata metadata() {
        return CoreDeviceTokenMetadata.NORMAL;
    }

    @Override
    public Object defaultValue() {
        return defaultValue;
    }
}
