package com.pelnelio.ide.internal.api.si8051.part;

/**
 * Provides banking information for a particular 8051 part. The banking information
 * details how memory areas are banked using a bank selection register.
 * <p>
 * The banking information is specified as the "bankingInfo" property on the 8051 part. The value of the property has the format:
 * <p><pre>
 *     startAddress=0xSTART,endAddress=0xEND,banks=N,bankRegisterAddress=0xADDR
 * </pre>
 * where START is the hexadecimal starting address of banked memory, END is the hexadecimal ending address of
 * banked memory, N is the number of banks supported, and ADDR is the hexadecimal bank register address.
 *
 */
public interface IBankingInfo {

    /**
     * The starting address of banked memory.
     * @return The starting address of banked memory.
     */
    int getBankedAreaStartAddress();

    /**
     * The ending address of banked memory.
     * @return The ending address of banked memory.
     */
    int getBankedAreaEndAddress();

    /**
     * The number of addressable banks.
     * @return The number of addressable banks.
     */
    int getNumberOfBanks();

    /**
     * The SFR address of the bank register used to select which bank is mapped to the banked memory.
     * @return The SFR address of the bank register used to select which bank is mapped to the banked memory.
     */
    int getBankRegisterAddress();
}
