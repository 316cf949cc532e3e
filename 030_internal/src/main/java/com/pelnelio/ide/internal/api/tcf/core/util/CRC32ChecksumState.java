/*
 * Computes the reflected CRC-32 one byte at a time with a 256-entry lookup table built once when
 * the class loads; the register starts all ones and is inverted when read.
 */
package com.pelnelio.ide.internal.api.tcf.core.util;

import java.math.BigInteger;

public class CRC32ChecksumState extends BaseChecksumState {
	private static int[] crc_table = new int[256];
	static {
		for (int i = 0; i < 256; i++) {
			int c = i;
			for (int j = 0; j < 8; j++) {
				c = ((c & 1) != 0) ? (0xEDB88320 ^ (c >>> 1)) : (c >>> 1);
			}
			crc_table[i] = c;
		}
	}

	private int crc32;

	public CRC32ChecksumState() {
		reset();
	}

	public void reset() {
		// The register starts all ones; getChecksum inverts it and reads it unsigned.
		crc32 = 0xFFFFFFFF;
	}

	public BigInteger getChecksum() {
		return BigInteger.valueOf(~crc32 & 0xFFFFFFFFL);
	}

	public void append(int value) {
		// Folds the byte into the low end of the register, so one table lookup stands in for eight
		// shift steps.
		crc32 = crc_table[(crc32 ^ value) & 0xff] ^ (crc32 >>> 8);
	}
}
