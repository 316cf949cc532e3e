package com.pelnelio.ide.internal.kit.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A kit database (*.kits) read through the kit registry: kits without an id or with a missing
 * base kit are left out, categories default to the database's, a derived kit takes its base
 * kit's parts, and a kit's part compatibility is that of its parts unless it declares its own.
 */
public class KitDatabaseTest {

	private static KitRegistry registry;
	private static URI uri;

	@BeforeClass
	public static void setUp() throws Exception {
		KitTestSetup.ensure();
		registry = new KitRegistry(KitRegistry.createFactory().isTestMode(true).createDatabaseBackedRegistryConfig());
		uri = KitDatabaseTest.class.getResource("/kits/test.kits").toURI();
		List<IKitDescriptor> loaded = registry.doLoadDatabase(uri);
		registry.syncState(new ArrayList<IKitDescriptor>(), loaded);
	}

	@Test
	public void kitsLoadWithTheirPartsAndProperties() {
		TreeSet<String> ids = new TreeSet<String>();
		for (IKitDescriptor kit : registry.getAllDescriptors()) {
			ids.add(kit.getId());
		}
		assertEquals("[kit.test.base, kit.test.derived, kit.test.own]", ids.toString());

		IKitDescriptor base = registry.findDescriptor("kit.test.base");
		assertArrayEquals(new String[] { "mcu.test.f3xx.f330", "mcu.test.f3xx.f331" }, base.getAllowedPartIds());
		assertEquals("mcu.test.f3xx", base.getAllowedPartCompatibility("mcu.test.f3xx.f331"));
		assertEquals("Test Boards", base.getCategoryLabel());
		assertEquals("BASE", base.getShortLabel());
		assertEquals(uri, base.getProperty("uri"));
		assertFalse(base.isFixedFunction());
		assertFalse(base.isBareBoard());

		IKitDescriptor derived = registry.findDescriptor("kit.test.derived");
		assertEquals("Own Category", derived.getCategoryLabel());
		// properties a derived kit does not set come from its base kit
		assertEquals("BASE", derived.getShortLabel());
		assertEquals(base, derived.getBaseKitDescriptor());
		assertEquals(Arrays.asList(base.getAllowedPartIds()), Arrays.asList(derived.getAllowedPartIds()));
	}

	@Test
	public void partCompatibilityComesFromTheKitsParts() {
		IKitDescriptor derived = registry.findDescriptor("kit.test.derived");
		assertTrue(Compatibility.fromProperty(derived, "partCompatibility", registry).isCompatibleWith("mcu.test.f3xx.f330"));
		assertTrue(Compatibility.fromProperty(derived, "partCompatibility", registry).isCompatibleWith("mcu.test.f3xx.f339"));
		assertFalse(Compatibility.fromProperty(derived, "partCompatibility", registry).isCompatibleWith("mcu.test.f31x.f310"));

		// a kit's own rule replaces that of its parts
		IKitDescriptor own = registry.findDescriptor("kit.test.own");
		assertTrue(Compatibility.fromProperty(own, "partCompatibility", registry).isCompatibleWith("mcu.test.f31x.f310"));
	}

	@Test
	public void reloadingTheDatabaseReplacesOnlyTheKitsThatChanged() throws Exception {
		IKitDescriptor base = registry.findDescriptor("kit.test.base");
		IKitDescriptor own = registry.findDescriptor("kit.test.own");
		base.getAllowedPartIds(); // as the kit selector and the Kits page do
		List<IKitDescriptor> reloaded = registry.doLoadDatabase(uri);
		for (IKitDescriptor kit : reloaded) {
			if (kit.getId().equals("kit.test.own")) {
				((KitDescriptor) kit).getModel().setLabel("Own Rule, changed");
			}
		}
		registry.syncState(new ArrayList<IKitDescriptor>(Arrays.asList(registry.getAllDescriptors())), reloaded);
		assertSame(base, registry.findDescriptor("kit.test.base"));
		assertNotSame(own, registry.findDescriptor("kit.test.own"));
		assertEquals("Own Rule, changed", registry.findDescriptor("kit.test.own").getLabel());
	}
}
