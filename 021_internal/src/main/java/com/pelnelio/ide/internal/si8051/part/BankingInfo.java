/*
 * Holds the four banking values, which are set only by the constructor and returned unchanged by
 * the getters, with no checks of range or of start against end.
 */
package com.pelnelio.ide.internal.si8051.part;

import com.pelnelio.ide.internal.api.si8051.part.IBankingInfo;

/**
 * Implementation of IBankingInfo.
 *
 */
public class BankingInfo implements IBankingInfo {

    private int startAddress;
    private int endAddress;
    private int banks;
    private int bankRegisterAddress;

    /**
     * The argument order is start, end, bank count, then register address; swapped ints still
     * compile.
     */
    public BankingInfo(int startAddress, int endAddress, int banks, int bankRegisterAddress) {
        this.startAddress = startAddress;
        this.endAddress = endAddress;
        this.banks = banks;
        this.bankRegisterAddress = bankRegisterAddress;
    }

    @Override
    public int getBankedAreaStartAddress() {
        return startAddress;
    }

    @Override
    public int getBankedAreaEndAddress() {
        return endAddress;
    }

    @Override
    public int getNumberOfBanks() {
        return banks;
    }

    @Override
    public int getBankRegisterAddress() {
        return bankRegisterAddress;
    }

}
