package com.pelnelio.ide.internal.part.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

import java.net.URI;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The part manager's compatibility rules: a part or group declares no rules of its own, a group
 * takes the parts below it by id segment, and a part takes only itself.
 */
public class PartCompatibilityRulesTest {

	private static PartReader reader;

	@BeforeClass
	public static void setUp() throws Exception {
		PartTestSetup.ensure();
		URI uri = PartCompatibilityRulesTest.class.getResource("/parts/family.parts").toURI();
		URI later = PartCompatibilityRulesTest.class.getResource("/parts/later.parts").toURI();
		reader = new PartReader(java.util.Arrays.asList(uri, later), Collections.<URI, String> emptyMap());
		reader.loadDatabases();
	}

	private static IPartDescriptor part(String id) {
		for (IPartDescriptor part : reader.getPartDescriptors()) {
			if (part.getId().equals(id)) {
				return part;
			}
		}
		throw new AssertionError("no part " + id);
	}

	@Test
	public void groupTakesThePartsBelowIt() {
		PartManagerCompatibility rules = new PartManagerCompatibility();
		IPartGroupDescriptor f3xx = reader.getPartGroupDescriptors().get("mcu.test.f3xx");
		IPartGroupDescriptor root = reader.getPartGroupDescriptors().get("mcu.test");
		assertTrue(rules.doFallbackCompatibilityCheck(f3xx, "mcu.test.f3xx.f330"));
		assertTrue(rules.doFallbackCompatibilityCheck(root, "mcu.test.f31x.f310"));
		assertFalse(rules.doFallbackCompatibilityCheck(f3xx, "mcu.test.f31x.f310"));
		// segments, not text: "mcu.test.f3" is no group of "mcu.test.f3xx.f330"
		assertFalse(rules.doFallbackCompatibilityCheck(reader.getPartGroupDescriptors().get("mcu.test.f31x"), "mcu.test.f31x0.a"));
	}

	@Test
	public void partTakesOnlyItself() {
		PartManagerCompatibility rules = new PartManagerCompatibility();
		IPartDescriptor f330 = part("mcu.test.f3xx.f330");
		assertTrue(rules.doFallbackCompatibilityCheck(f330, "mcu.test.f3xx.f330"));
		assertFalse(rules.doFallbackCompatibilityCheck(f330, "mcu.test.f3xx.f330.x"));
		assertFalse(rules.doFallbackCompatibilityCheck(f330, "mcu.test.f3xx.f331"));
		// parts and groups have no default rules, so only the checks above decide
		assertEquals("", rules.replaceDefaultCompatibilityRules("partCompatibility", f330));
		assertEquals("ALL", rules.replaceDefaultCompatibilityRules("kitCompatibility", f330));
	}
}
