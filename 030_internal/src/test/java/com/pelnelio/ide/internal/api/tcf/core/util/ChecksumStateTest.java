/*
 * Feeds the nine ASCII bytes '1' to '9' into each checksum state and compares getChecksum with the
 * expected value.
 */
package com.pelnelio.ide.internal.api.tcf.core.util;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The standard check values: the checksum of the ASCII text "123456789".
 */
public class ChecksumStateTest {

	private static final byte[] CHECK = "123456789".getBytes(StandardCharsets.US_ASCII);

	@Test
	public void crc32GivesTheStandardCheckValue() {
		IChecksumState state = new CRC32ChecksumState();
		state.append(CHECK);
		// getChecksum returns a BigInteger, and 0xCBF43926 is above Integer.MAX_VALUE, so the long
		// literal keeps the value positive and the test checks an unsigned result.
		assertEquals(BigInteger.valueOf(0xCBF43926L), state.getChecksum());
	}

	@Test
	public void crc16GivesTheStandardCheckValue() {
		IChecksumState state = new CRC16ChecksumState();
		state.append(CHECK);
		assertEquals(BigInteger.valueOf(0x31C3), state.getChecksum());
	}
}
