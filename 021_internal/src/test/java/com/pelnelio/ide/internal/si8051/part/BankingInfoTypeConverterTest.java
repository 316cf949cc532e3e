/*
 * Parses bankingInfo property text with BankingInfoTypeConverter, writes the result back out and
 * parses that again, and checks that empty text gives null while text missing a field throws.
 */
package com.pelnelio.ide.internal.si8051.part;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.si8051.part.IBankingInfo;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The bankingInfo property of 8051 parts: the text the converter writes reads back to the same
 * banking information, and malformed text is refused.
 */
public class BankingInfoTypeConverterTest {

	@BeforeClass
	public static void setUp() {
		// Sets the static reporter to one without a bundle before any converter runs.
		Activator.reporter = new StatusReporter(null);
	}

	@Test
	public void writtenTextReadsBack() {
		BankingInfoTypeConverter converter = new BankingInfoTypeConverter();
		// Fields are comma-separated name=value pairs, and the addresses are written in hex with a
		// 0x prefix.
		IBankingInfo info = (IBankingInfo) converter.createFromString(null,
				"startAddress=0x8000,endAddress=0xffff,banks=4,bankRegisterAddress=0xb1", null);
		assertEquals(0x8000, info.getBankedAreaStartAddress());
		assertEquals(0xffff, info.getBankedAreaEndAddress());
		assertEquals(4, info.getNumberOfBanks());
		assertEquals(0xb1, info.getBankRegisterAddress());

		// Only the parsed values are compared, not the written text, so its exact format may
		// differ from the input.
		IBankingInfo again = (IBankingInfo) converter.createFromString(null, converter.convertToString(null, info, null), null);
		assertEquals(0x8000, again.getBankedAreaStartAddress());
		assertEquals(0xffff, again.getBankedAreaEndAddress());
		assertEquals(4, again.getNumberOfBanks());
		assertEquals(0xb1, again.getBankRegisterAddress());
	}

	@Test
	public void malformedTextIsRefused() {
		BankingInfoTypeConverter converter = new BankingInfoTypeConverter();
		assertNull(converter.createFromString(null, "", null));
		try {
			// Only three of the four fields: the missing bankRegisterAddress makes this text
			// invalid.
			converter.createFromString(null, "startAddress=0x8000,endAddress=0xffff,banks=4", null);
			fail("banking info without a bank register address accepted");
		} catch (IllegalArgumentException expected) {
			// the rule holds
		}
	}
}
