/*
 * Runs its setup at most once per JVM: ensure installs a new extension registry as the default
 * provider and feeds it the matching plugin.xml files from the classpath. It then forces the EMF
 * packages to initialise, maps the kits extension to its parser and sets the reporter.
 */
package com.pelnelio.ide.internal.kit.core;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.kit.model.KitModelPackage;
import com.pelnelio.ide.internal.kit.model.util.KitModelResourceFactoryImpl;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.IRegistryProvider;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Runs outside OSGi what the platform does for this bundle: an extension registry holding the
 * plugin.xml contributions of the core, part and kit bundles, the EMF package and *.kits parser
 * registrations, and the bundle's status reporter.
 */
final class KitTestSetup {

	/**
	 * Set only as the last step, so it stays false if any earlier step throws.
	 */
	private static boolean done;

	private KitTestSetup() {
	}

	static synchronized void ensure() throws Exception {
		if (done) {
			return;
		}
		// The registry is created with this object as its master token, and addContribution below
		// must present the same token.
		Object token = new Object();
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		RegistryFactory.setDefaultRegistryProvider(new IRegistryProvider() {
			@Override
			public IExtensionRegistry getRegistry() {
				return registry;
			}
		});
		for (URL url : Collections.list(KitTestSetup.class.getClassLoader().getResources("plugin.xml"))) {
			// The contributor id comes from the module directory in the URL and is tested in this
			// order, so for example a URL from 011_ide maps to the part core bundle; other
			// plugin.xml files are skipped.
			String contributor = url.toString().contains("002_ide") ? "com.pelnelio.ide.core"
					: url.toString().contains("011_ide") ? "com.pelnelio.ide.part.core"
					: url.toString().contains("010_ide") ? Activator.ID : null;
			if (contributor == null) {
				continue;
			}
			try (InputStream is = url.openStream()) {
				// The false flag keeps the contribution from being persisted.
				if (!registry.addContribution(is, ContributorFactorySimple.createContributor(contributor), false,
						url.toString(), null, token)) {
					throw new IllegalStateException(url + " not accepted");
				}
			}
		}
		IDEModelPackage.eINSTANCE.eClass();
		KitModelPackage.eINSTANCE.eClass();
		// Registers the kits extension globally, so resources such as test.kits are loaded through
		// the kit resource factory.
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("kits", new KitModelResourceFactoryImpl());
		Activator.reporter = new StatusReporter(null);
		done = true;
	}
}
