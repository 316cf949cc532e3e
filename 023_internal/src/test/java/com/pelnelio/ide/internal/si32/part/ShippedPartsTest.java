/*
 * Loads the shipped si32.parts database outside OSGi and checks that each MCU-name detector maps a
 * sample device name to an id present in it. The one-time setup builds an extension registry from
 * the plugin.xml files of three bundles, registers the EMF packages and the parts resource
 * factory, sets reporters, and reads the database into a set of part ids.
 */
package com.pelnelio.ide.internal.si32.part;

import static org.junit.Assert.assertTrue;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.api.part.core.IDevicePartDetector;
import com.pelnelio.ide.internal.api.tcf.core.DeviceMemento;
import com.pelnelio.ide.internal.part.core.PartReader;
import com.pelnelio.ide.internal.part.core.PartResourceFactory;
import com.pelnelio.ide.internal.part.model.PartModelPackage;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.IRegistryProvider;
import org.eclipse.emf.ecore.resource.Resource;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ARM part database this bundle ships holds the part ids its detectors build from MCU names.
 */
public class ShippedPartsTest {

	/**
	 * A sorted set, so a failure message lists the known ids in order.
	 */
	private static Set<String> partIds = new TreeSet<String>();

	@BeforeClass
	public static void setUp() throws Exception {
		// outside OSGi, do what the platform does: the core, part and this bundle's contributions,
		// the EMF packages and parsers, the status reporters
		Object token = new Object();
		// The registry is created with this token, and each contribution below is added with the
		// same one.
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// Code that asks RegistryFactory for the default registry now gets this one.
		RegistryFactory.setDefaultRegistryProvider(new IRegistryProvider() {
			@Override
			public IExtensionRegistry getRegistry() {
				return registry;
			}
		});
		for (URL url : Collections.list(ShippedPartsTest.class.getClassLoader().getResources("plugin.xml"))) {
			// The contributing bundle is told apart by the module folder in the resource URL;
			// plugin.xml files of any other module are skipped.
			String contributor = url.toString().contains("002_ide") ? "com.pelnelio.ide.core"
					: url.toString().contains("011_ide") ? "com.pelnelio.ide.part.core"
					: url.toString().contains("023_internal") ? Activator.ID : null;
			if (contributor != null) {
				try (InputStream is = url.openStream()) {
					// false keeps the contribution out of any persisted registry cache.
					registry.addContribution(is, ContributorFactorySimple.createContributor(contributor), false,
							url.toString(), null, token);
				}
			}
		}
		// Touching eINSTANCE initializes each EMF package and registers it before any model is
		// loaded.
		IDEModelPackage.eINSTANCE.eClass();
		PartModelPackage.eINSTANCE.eClass();
		// Files ending in .parts are then loaded through PartResourceFactory.
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("parts", new PartResourceFactory());
		com.pelnelio.ide.internal.part.core.Activator.reporter = new StatusReporter(null);

		URI parts = ShippedPartsTest.class.getResource("/data/si32.parts").toURI();
		// The database is credited to this bundle's id.
		PartReader reader = new PartReader(Collections.singletonList(parts), Collections.singletonMap(parts, Activator.ID));
		reader.loadDatabases();
		for (IPartDescriptor part : reader.getPartDescriptors()) {
			partIds.add(part.getId());
		}
	}

	private static void assertDetected(IDevicePartDetector detector, String mcuName) {
		DeviceMemento device = new DeviceMemento();
		device.setMCUName(mcuName);
		// The memento carries only the MCU name, so the detector must derive the id from that
		// alone.
		String id = detector.getPartIdFromDeviceSelector(device);
		assertTrue(mcuName + " gives " + id + ", not one of " + partIds, partIds.contains(id));
	}

	@Test
	public void detectorsFindTheShippedParts() {
		assertDetected(new EFM32DevicePartDetector(), "EFM32GG990F1024");
		assertDetected(new EFM32DevicePartDetector(), "EFM32PG1B200F256GM48");
		assertDetected(new EFR32DevicePartDetector(), "EFR32MG12P433F1024GL125");
		assertDetected(new EZR32DevicePartDetector(), "EZR32WG330F256R60");
		assertDetected(new EmberDevicePartDetector(), "EM357");
		assertDetected(new P32DevicePartDetector(), "SiM3U167-B-GM");
	}
}
