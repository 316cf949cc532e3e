/*
 * Checks which ids the query parsed from a grammar string accepts or rejects, through
 * Compatibility.fromGrammarString against TypeRegistry.INSTANCE. Each test builds its queries
 * through the query helper and asserts on plain id strings or on BaseType descriptors. The cases
 * cover groups, exclusions, ALL and -ALL, regular expressions, qualifiers, property checks and a
 * missing or empty grammar. CoreTestSetup.ensure must run before any query is built, so that the
 * registry is filled from plugin.xml.
 */
package com.pelnelio.ide.internal.api.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnelio.ide.core.IType;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The compatibility grammar (ids, groups, exclusions, ALL, regular expressions, qualifiers and
 * property checks) matched against descriptor ids.
 */
public class CompatibilityGrammarTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// ensure is synchronized and sets a done flag, so every later call from this or another
		// test class returns at once.
		CoreTestSetup.ensure();
	}

	private static ICompatibilityQuery<IType> query(String grammar) {
		return Compatibility.fromGrammarString(TypeRegistry.INSTANCE, grammar);
	}

	@Test
	public void groupAcceptsItsMembersOnly() {
		ICompatibilityQuery<IType> q = query("mcu.8051");
		assertTrue(q.isCompatibleWith("mcu.8051"));
		// A group matches its own id and ids below it, split at a dot; "mcu.8051x" shares the text
		// prefix but is not a member, and the parent "mcu" is not a member either.
		assertTrue(q.isCompatibleWith("mcu.8051.c8051f380"));
		assertFalse(q.isCompatibleWith("mcu.8051x"));
		assertFalse(q.isCompatibleWith("mcu.efm32.g210"));
		assertFalse(q.isCompatibleWith("mcu"));
	}

	@Test
	public void exclusionBeatsGroupWhateverTheOrder() {
		// Both orders are run, so an exclusion wins however it is placed relative to the group it
		// cuts from.
		for (String grammar : new String[] { "mcu.8051 -mcu.8051.c8051f380", "-mcu.8051.c8051f380 mcu.8051" }) {
			ICompatibilityQuery<IType> q = query(grammar);
			assertFalse(grammar, q.isCompatibleWith("mcu.8051.c8051f380"));
			assertTrue(grammar, q.isCompatibleWith("mcu.8051.c8051f381"));
		}
	}

	@Test
	public void allAndMinusAll() {
		ICompatibilityQuery<IType> q = query("-mcu.efm32 ALL");
		assertTrue(q.isCompatibleWith("mcu.8051.c8051f380"));
		assertFalse(q.isCompatibleWith("mcu.efm32.g210"));
		// -ALL rejects everything, even an id that an included group would accept.
		assertFalse(query("mcu.8051 -ALL").isCompatibleWith("mcu.efm32.g210"));
		assertFalse(Compatibility.none(TypeRegistry.INSTANCE).isCompatibleWith("anything"));
		assertTrue(Compatibility.all(TypeRegistry.INSTANCE).isCompatibleWith("anything"));
	}

	@Test
	public void regularExpressions() {
		// A leading "~" makes the rest a regular expression; it matches inside the id, since
		// "efm32\.g2" hits "mcu.efm32.g210" without the "mcu." prefix, while "gg990" has no "g2"
		// after "efm32.".
		ICompatibilityQuery<IType> q = query("~efm32\\.g2");
		assertTrue(q.isCompatibleWith("mcu.efm32.g210"));
		assertFalse(q.isCompatibleWith("mcu.efm32.gg990"));
		assertFalse(query("-~^mcu\\.8051").isCompatibleWith("mcu.8051.c8051f380"));
	}

	@Test
	public void qualifiersMustAgreeWhenBothGiven() {
		ICompatibilityQuery<IType> q = query("kit.stk:rev2");
		assertTrue(q.isCompatibleWith("kit.stk:rev2"));
		// An id without a qualifier still matches "kit.stk:rev2"; only a different qualifier on
		// both sides rejects.
		assertTrue(q.isCompatibleWith("kit.stk"));
		assertFalse(q.isCompatibleWith("kit.stk:rev1"));
	}

	@Test
	public void missingOrEmptyGrammarMatchesNothing() {
		// fromGrammar with null gives a null query, which rejects every id.
		assertTrue(Compatibility.fromGrammar(TypeRegistry.INSTANCE, null).isNull());
		assertFalse(Compatibility.fromGrammar(TypeRegistry.INSTANCE, null).isCompatibleWith("mcu.8051"));
		assertFalse(query("").isCompatibleWith("mcu.8051"));
	}

	@Test
	public void propertyCheckOnDescriptor() {
		BaseType hidden = new BaseType();
		hidden.setId("test.hidden");
		hidden.setProperty("hidden", "true");
		BaseType shown = new BaseType();
		shown.setId("test.shown");
		shown.setProperty("hidden", "false");

		// "::hidden" tests the descriptor's hidden property. Negated before ALL, it drops
		// descriptors whose value is "true"; "==false" accepts only a matching value.
		ICompatibilityQuery<IType> q = query("-::hidden ALL");
		assertFalse(q.isCompatibleWith(hidden));
		assertTrue(q.isCompatibleWith(shown));
		assertTrue(query("::hidden==false").isCompatibleWith(shown));
		assertFalse(query("::hidden==false").isCompatibleWith(hidden));
	}
}
