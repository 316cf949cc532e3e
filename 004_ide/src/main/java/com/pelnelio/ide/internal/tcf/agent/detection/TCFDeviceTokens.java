/*
 * Device property tokens that the TCF converter writes into locator entries: context IDs, kit and
 * MCU board details, the serial port ID, and two entries for converted studio objects. Each id is
 * the enum's simple name plus the constant name. The constructor flag chooses NORMAL metadata for
 * persistable tokens and TRANSIENT for the two studio tokens.
 */
package com.pelnelio.ide.internal.tcf.agent.detection;

import com.pelnelio.foundation.device.CoreDeviceTokenMetadata;
import com.pelnelio.foundation.device.DeviceTokenUtils;
import com.pelnelio.foundation.device.IDeviceToken;
import com.pelnelio.foundation.device.IDeviceTokenMetadata;

public enum TCFDeviceTokens implements IDeviceToken {

    TRANSPORT_ID(true),
    CONNECTION_ID(true),
    ADAPTER_ID(true),
    KIT_ID(true),
    MCU_ID(true),
    MCU_BOARD_ID(true),
    MCU_BOARD_VARIANT(true),
    MCU_BOARD_NAME(true),
    MCU_BOARD_MODULE_PART(true),
    SERIAL_PORT_ID(true),

    /**
     * These two hold live studio objects read back by the converter's static getters, so they are
     * marked non-persistable.
     */
    STUDIO_DEVICE(false),
    STUDIO_SERIAL_PORT(false),
    ;

    private final String id;
    private final String label;
    private final IDeviceTokenMetadata metadata;

    private TCFDeviceTokens(boolean isPersistable) {
        id = getClass().getSimpleName() + '.' + name();
        label = DeviceTokenUtils.label(name());
        metadata = isPersistable ? CoreDeviceTokenMetadata.NORMAL : CoreDeviceTokenMetadata.TRANSIENT;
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
        return metadata;
    }
}
