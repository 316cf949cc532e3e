/*
 * Turns value literals into values and back for the types plugin.xml declares, through
 * TypeConversionUtils.createValue and stringizeValue. The type helper looks up a declared type,
 * and assertRejected asserts that a literal fails with IllegalArgumentException. Each test parses
 * literals, compares the results, often stringizes them back, and feeds malformed input.
 * CoreTestSetup.ensure must run first so that the types exist.
 */
package com.pelnelio.ide.internal.api.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelnelio.ide.core.IType;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Version;

/**
 * Value literals of the types the bundle's plugin.xml declares, through their converters.
 */
public class TypeConversionTest {

	@BeforeClass
	public static void setUp() throws Exception {
		CoreTestSetup.ensure();
	}

	private static IType type(String name) {
		// realizeType can return null, and the assertion message then names the undeclared type.
		IType type = TypeRegistry.INSTANCE.realizeType(name);
		assertTrue("type " + name + " declared", type != null);
		return type;
	}

	private static void assertRejected(IType type, String literal) {
		try {
			// If createValue returns, the failure message shows the value the literal was wrongly
			// turned into.
			Object value = TypeConversionUtils.createValue(type, literal);
			fail(type.getName() + " accepted " + literal + " as " + value);
		} catch (IllegalArgumentException expected) {
			// the rule holds
		}
	}

	@Test
	public void stringListKeepsEscapedSpaces() {
		IType stringList = type("stringList");
		// The literal is a\ b  c: the escaped space stays inside the first element, and the two
		// plain spaces only separate, giving [a b, c]; stringizing escapes the space again and
		// joins with one space.
		Object value = TypeConversionUtils.createValue(stringList, "a\\ b  c");
		assertEquals(Arrays.asList("a b", "c"), value);
		assertEquals("a\\ b c", TypeConversionUtils.stringizeValue(stringList, value));
	}

	@Test
	public void uriListIsJsonOfURIs() {
		IType uriList = type("uriList");
		Object value = TypeConversionUtils.createValue(uriList, "[\"http://host/a\", \"http://host/b%20c\"]");
		assertEquals(Arrays.asList(URI.create("http://host/a"), URI.create("http://host/b%20c")), value);
		// The output is compact JSON with no space after the comma, and the percent escape is kept
		// as written; an unclosed array is rejected.
		assertEquals("[\"http://host/a\",\"http://host/b%20c\"]", TypeConversionUtils.stringizeValue(uriList, value));
		assertRejected(uriList, "[\"http://host/a\"");
	}

	@Test
	public void unsignedIntsUse32Bits() {
		IType uint = type("uint");
		// Values above the int range come back as a Long, while "-1" comes back as the Integer -1.
		// 4294967296 is one past the 32-bit maximum and is rejected, as is text with a letter.
		assertEquals(3000000000L, TypeConversionUtils.createValue(uint, "3000000000"));
		assertEquals(-1, TypeConversionUtils.createValue(uint, "-1"));
		assertRejected(uint, "4294967296");
		assertRejected(uint, "12a");

		IType uintHex = type("uintHex");
		// The 0x prefix is optional: "1a" reads as 26. "100000000" is nine hex digits, equal to
		// 2^32, so it is too big; output is upper case without a prefix.
		assertEquals(4294967295L, TypeConversionUtils.createValue(uintHex, "0xFFFFFFFF"));
		assertEquals(26, TypeConversionUtils.createValue(uintHex, "1a"));
		assertRejected(uintHex, "100000000");
		assertEquals("FF", TypeConversionUtils.stringizeValue(uintHex, 255));
	}

	@Test
	public void intTypeTakesHexOnlyForDescriptors() {
		IType intType = type("intType");
		BaseType owner = new BaseType();
		owner.setId("test.owner");
		// With an owner descriptor, hex is accepted. 0x80000000 exceeds the int maximum and so
		// returns the Long 2147483648, while output stays decimal.
		assertEquals(16, TypeConversionUtils.createValue(intType, "0x10", owner));
		assertEquals(2147483648L, TypeConversionUtils.createValue(intType, "0x80000000", owner));
		assertEquals("16", TypeConversionUtils.stringizeValue(intType, 16, owner));
		// without an owner the plain int conversion applies
		assertRejected(intType, "0x10");
	}

	@Test
	public void versionFromTheModelFactory() {
		assertEquals(new Version(1, 2, 3), TypeConversionUtils.createValue(type("version"), "1.2.3"));
	}

	@Test
	public void stringToStringMapIsJsonObject() {
		IType map = type("stringToStringMap");
		Map<String, String> expected = new LinkedHashMap<String, String>();
		expected.put("a", "x \"y\"");
		expected.put("b", "");
		// Unescaped, the JSON value of "a" is x "y" and "b" is empty; the round trip through
		// stringizeValue must give an equal map, since map equality ignores the implementation
		// class.
		Object value = TypeConversionUtils.createValue(map, "{\"a\": \"x \\\"y\\\"\", \"b\": \"\"}");
		assertEquals(expected, value);
		assertEquals(expected, TypeConversionUtils.createValue(map, TypeConversionUtils.stringizeValue(map, value)));
		assertRejected(map, "[\"a\"]");
		try {
			// A map whose value is a number is rejected on output, not silently turned into text.
			TypeConversionUtils.stringizeValue(map, Collections.singletonMap("a", 1));
			fail("a map to a number was stored as a string to string map");
		} catch (IllegalArgumentException expectedFailure) {
			// the rule holds
		}
	}

	@Test
	public void listOfIntsFromRegisteredListType() {
		// registerListType builds a JSON list type over int; elements come back as Integers,
		// output is compact, and a string element makes the whole literal rejected.
		IType intList = TypeRegistry.INSTANCE.registerListType("test.intList", type("int"));
		@SuppressWarnings("unchecked")
		List<Object> value = (List<Object>) TypeConversionUtils.createValue(intList, "[1, 2, 3]");
		assertEquals(Arrays.asList(1, 2, 3), value);
		assertEquals("[1,2,3]", TypeConversionUtils.stringizeValue(intList, value));
		assertRejected(intList, "[1, \"two\"]");
	}
}
