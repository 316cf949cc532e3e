/*
 * Kit context that extends ITypedDeviceContext with kit property keys, including keys for an
 * attached MCU board, and a getMCUs accessor for the kit's MCU contexts.
 */
package com.pelnelio.ide.tcf.services;

public interface IDeviceKitContext extends ITypedDeviceContext {

    static public final String PROP_IS_EMLINK_KIT = "isEMLinkKit";
    static public final String PROP_BOARD_NAME = "BoardName";
    static public final String PROP_FIRMWARE_VERSION = "FirmwareVersion";
    static public final String PROP_FPGA_VERSION = "FPGAVersion";
    /**
     * The key "SerialNumber" is the same string as IConnectivity.PROP_SERIALNUMBER.
     */
    static public final String PROP_SERIAL_NUMBER = "SerialNumber";

    static public final String PROP_MCU_BOARD_ID = "MCUBoardID";
    static public final String PROP_MCU_BOARD_VARIANT = "MCUBoardVariant";
    static public final String PROP_MCU_BOARD_NAME = "MCUBoardName";
    static public final String PROP_MCU_BOARD_PART_NAME = "MCUBoardPartName";
    static public final String MCU_BOARD_MODULE_PART = "MCUBoardModulePart";
    static public final String PROP_MCU_BOARD_MAJOR_REVISION = "MCUBoardMajorRevision";
    static public final String PROP_MCU_BOARD_MINOR_REVISION = "MCUBoardMinorRevision";
    static public final String PROP_MCU_BOARD_SERIAL_NUMBER = "MCUBoardSerialNumber";

    /**
     * Pairs with IDeviceMCUContext.getKitContext, which goes the other way, from an MCU to its
     * kit.
     */
    IDeviceMCUContext[] getMCUs();
}
