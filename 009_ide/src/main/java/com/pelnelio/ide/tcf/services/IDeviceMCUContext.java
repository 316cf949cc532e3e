/*
 * MCU context with property keys for revision, identification and memory sizes, plus accessors for
 * its kit context and a debug adapter ID.
 */
package com.pelnelio.ide.tcf.services;

public interface IDeviceMCUContext extends ITypedDeviceContext {

    static public final String PROP_REVISION = "Revision";
    static public final String PROP_OPN_REVISION = "OPNRevision";
    static public final String PROP_PRODUCTION_ID = "ProductionID";
    static public final String PROP_FLASH_SIZE = "FlashSize";
    static public final String PROP_SRAM_SIZE = "SRAMSize";
    static public final String PROP_UNIQUE_ID = "UniqueID";
    static public final String PROP_EXT_FLASH_SIZE = "ExtFlashSize";
    static public final String PROP_EXT_FLASH_PAGE_SIZE = "ExtFlashPageSize";

    IDeviceKitContext getKitContext();

    String getDebugAdapterID();
}
