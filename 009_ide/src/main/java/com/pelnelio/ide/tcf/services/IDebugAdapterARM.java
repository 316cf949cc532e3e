/*
 * ARM debug adapter option names plus bit flags grouped under exceptions to catch. The flags are
 * distinct single bits, so several can be ORed into one int.
 */
package com.pelnelio.ide.tcf.services;

public interface IDebugAdapterARM extends IDebugAdapter {

    static public final String OPTION_ENABLE_ITM          = "enableITM";
    static public final String OPTION_CORE_SPEED          = "coreSpeed";
    static public final String OPTION_ITM_BAUD_RATE       = "baudRate";
    static public final String OPTION_EXCEPTIONS_TO_CATCH = "exceptionsToCatch";

    ////////////////////////////////////////////////////////////////////////////
    // Exceptions to catch definitions
    ////////////////////////////////////////////////////////////////////////////

    static public final int ARM_CORTEX_M_VC_CORERESET = 0x00000001;
    /**
     * Bits 1 to 3 are skipped: CORERESET is 0x1 and the next flag starts at 0x10, so ORing
     * CORERESET and MMERR gives 0x11.
     */
    static public final int ARM_CORTEX_M_VC_MMERR     = 0x00000010;
    static public final int ARM_CORTEX_M_VC_NOCPERR   = 0x00000020;
    static public final int ARM_CORTEX_M_VC_CHKERR    = 0x00000040;
    static public final int ARM_CORTEX_M_VC_STATERR   = 0x00000080;
    static public final int ARM_CORTEX_M_VC_BUSERR    = 0x00000100;
    static public final int ARM_CORTEX_M_VC_INTERR    = 0x00000200;
    /**
     * HARDERR is the highest flag, and ORing all eight flags gives 0x7F1.
     */
    static public final int ARM_CORTEX_M_VC_HARDERR   = 0x00000400;
}
