/*
 * Parses Intel HEX text through HexFile and checks the visitor calls it makes and the line numbers
 * in its errors. parse turns each callback into a string, in call order, so a test can compare the
 * whole sequence at once.
 */
package com.pelnelio.ide.internal.api.tcf.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HexFileTest {

	private static List<String> parse(String text) throws HexFileException {
		final List<String> records = new ArrayList<>();
		HexFile hex = new HexFile(new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII)));
		hex.parse(new IHexFileVisitor() {
			@Override
			public void handleDataRecord(int address, byte[] data) {
				StringBuilder sb = new StringBuilder(String.format("data %08x", address));
				for (byte b : data)
					sb.append(String.format(" %02x", b & 0xff));
				records.add(sb.toString());
			}

			@Override
			public void handleEndOfFileRecord() {
				records.add("eof");
			}

			@Override
			public void handleAddressRecord(int recordType, int address) {
				records.add(String.format("address %d %04x", recordType, address));
			}

			@Override
			public void handleUnknownRecord(int recordType, int loadOffset, byte[] data) {
				records.add("unknown " + recordType);
			}
		});
		hex.close();
		return records;
	}

	@Test
	public void dataRecordsAreAddressedFromTheExtendedLinearAddress() throws Exception {
		// The type 04 record sets the upper address bits to 0x0800, so data at offset 0x0010 lands
		// at 0x08000010; the blank line produces no callback.
		List<String> records = parse(":020000040800F2\n:0400100001020304E2\n\n:00000001FF\n");
		assertEquals("[address 4 0800, data 08000010 01 02 03 04, eof]", records.toString());
	}

	@Test
	public void aWrongChecksumFailsWithItsLine() {
		try {
			// This record's bytes sum to 0x1E, whose two's complement is 0xE2, so the checksum E3
			// is off by one.
			parse(":020000040800F2\n:0400100001020304E3\n");
			fail("checksum error not detected");
		} catch (HexFileException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("line 2"));
		}
	}

	@Test
	public void aBlankLineStillCountsInTheErrorLine() {
		try {
			parse(":020000040800F2\n\n:0400100001020304E3\n");
			fail("checksum error not detected");
		} catch (HexFileException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("line 3:"));
		}
	}
}
