package com.pelnelio.ide.internal.api.tcf.core.util;

import java.math.BigInteger;

public class CRC16ChecksumState extends BaseChecksumState {
	private int crc16;

	public CRC16ChecksumState() {
		reset();
	}

	public void reset() {
		crc16 = 0;
	}

	public BigInteger getChecksum() {
		return BigInteger.valueOf(crc16);
	}

	private final static int poly = 0x1021;  //x^16+x^12+x^5+1

	/**
	 * Callers pass one byte, 0..255, which enters the high byte of the register (most significant
	 * bit first); the register is kept within 16 bits after each step.
	 */
	public void append(int value) {
		crc16 ^= value << 8;
		for(int i = 0; i < 8; i++) {
			crc16 <<= 1;
			if((crc16 & 0x10000) != 0)
				crc16 = (crc16 ^ poly) & 0xffff; 
		}
	}
}
