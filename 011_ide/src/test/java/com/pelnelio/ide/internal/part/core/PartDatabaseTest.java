/*
 * Tests that PartReader turns *.parts databases into part and group descriptors keyed by dotted
 * id. The tests check the parent and child links, properties taken from groups, memory regions,
 * and what happens when a group's parent or a part's group never appears. Each test builds its own
 * reader from classpath files under /parts, in a set order.
 */
package com.pelnelio.ide.internal.part.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelnelio.ide.internal.api.part.core.IMemoryRegion;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Part databases (*.parts) read through PartReader: nested groups, ids built from the group
 * chain, parts that name their group in a database read later, and groups whose parent never
 * appears.
 */
public class PartDatabaseTest {

	/**
	 * PartTestSetup.ensure does its work only on its first call, so this class and others can
	 * share one registry and one set of parser registrations.
	 */
	@BeforeClass
	public static void setUp() throws Exception {
		PartTestSetup.ensure();
	}

	/**
	 * URIs keep the order of the names given, and every file maps to the same bundle name.
	 */
	private static PartReader reader(String... names) throws Exception {
		List<URI> uris = new ArrayList<URI>();
		Map<URI, String> bundles = new HashMap<URI, String>();
		for (String name : names) {
			URI uri = PartDatabaseTest.class.getResource("/parts/" + name).toURI();
			uris.add(uri);
			bundles.put(uri, "test.bundle");
		}
		return new PartReader(uris, bundles);
	}

	/**
	 * A TreeMap sorts by id, so keySet().toString() gives a stable string to compare. An id seen
	 * twice fails the test instead of quietly replacing the first part.
	 */
	private static Map<String, IPartDescriptor> byId(PartReader reader) {
		Map<String, IPartDescriptor> parts = new TreeMap<String, IPartDescriptor>();
		for (IPartDescriptor part : reader.getPartDescriptors()) {
			if (parts.put(part.getId(), part) != null) {
				fail("part read twice: " + part.getId());
			}
		}
		return parts;
	}

	@Test
	public void partsAndGroupsLoadAcrossDatabases() throws Exception {
		PartReader reader = reader("family.parts", "later.parts");
		reader.loadDatabases();

		Map<String, IPartDescriptor> parts = byId(reader);
		assertEquals("[mcu.test.f31x.f310, mcu.test.f3xx.f330, mcu.test.f3xx.f331]", parts.keySet().toString());
		assertEquals("[mcu.test, mcu.test.f31x, mcu.test.f3xx]", reader.getPartGroupDescriptors().keySet().toString());

		// a part outside any group hangs under the group named by its parent, read from the later file
		IPartGroupDescriptor f31x = reader.getPartGroupDescriptors().get("mcu.test.f31x");
		assertSame(f31x, parts.get("mcu.test.f31x.f310").getParent());
		assertEquals(1, f31x.getParts().length);
		assertSame(reader.getPartGroupDescriptors().get("mcu.test"), f31x.getParent());
		assertEquals(2, reader.getPartGroupDescriptors().get("mcu.test").getGroups().length);
		assertEquals(2, reader.getPartGroupDescriptors().get("mcu.test.f3xx").getParts().length);

		// properties: the family comes from the root group, the regions from the part
		IPartDescriptor f330 = parts.get("mcu.test.f3xx.f330");
		assertEquals("8051", f330.getArchitectureFamily());
		assertEquals("8051", parts.get("mcu.test.f31x.f310").getArchitectureFamily());
		IMemoryRegion[] regions = f330.getMemoryRegions();
		assertEquals(2, regions.length);
		assertEquals("ram", regions[1].getName());
		// The ram region starts at 256 and is 256 bytes long.
		assertEquals(0x100, regions[1].getAddress());
		assertEquals(0x100, regions[1].getSize());
		assertEquals(3, regions[1].getAccess());
		assertEquals(0, parts.get("mcu.test.f3xx.f331").getMemoryRegions().length);
	}

	@Test
	public void groupWithUnknownParentIsDroppedAndReported() throws Exception {
		// orphan.parts comes first, so the test shows that its failure still leaves the other two
		// files loaded.
		PartReader reader = reader("orphan.parts", "family.parts", "later.parts");
		try {
			reader.loadDatabases();
			fail("a group whose parent never appears was accepted");
		} catch (IllegalArgumentException expected) {
			// The message must name the missing parent so the report says which group could not be
			// placed.
			assertTrue(expected.getMessage(), expected.getMessage().contains("mcu.missing"));
		}
		// Neither the orphan group nor the group nested under it is kept.
		assertNull(reader.getPartGroupDescriptors().get("mcu.missing"));
		assertNull(reader.getPartGroupDescriptors().get("mcu.missing.lost"));
		assertEquals("[mcu.test.f31x.f310, mcu.test.f3xx.f330, mcu.test.f3xx.f331]", byId(reader).keySet().toString());
	}

	@Test
	public void aPartThatNeverResolvesDoesNotStopTheDatabasesAfterIt() throws Exception {
		// The unresolved part comes first, yet loading does not throw and the three parts read
		// after it are all there.
		PartReader reader = reader("unresolved.parts", "family.parts", "later.parts");
		reader.loadDatabases();
		assertEquals("[mcu.test.f31x.f310, mcu.test.f3xx.f330, mcu.test.f3xx.f331]", byId(reader).keySet().toString());
	}
}
