package com.pelnelio.ide.internal.part.core;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.part.model.PartModelPackage;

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
 * plugin.xml contributions of the core bundle and of this one, the EMF package and *.parts parser
 * registrations, and the bundle's status reporter.
 */
final class PartTestSetup {

	private static boolean done;

	private PartTestSetup() {
	}

	static synchronized void ensure() throws Exception {
		if (done) {
			return;
		}
		Object token = new Object();
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		RegistryFactory.setDefaultRegistryProvider(new IRegistryProvider() {
			@Override
			public IExtensionRegistry getRegistry() {
				return registry;
			}
		});
		for (URL url : Collections.list(PartTestSetup.class.getClassLoader().getResources("plugin.xml"))) {
			// the core bundle's jar and this bundle's classes
			String contributor = url.toString().contains("002_ide") ? "com.pelnelio.ide.core"
					: url.toString().contains("011_ide") ? Activator.ID : null;
			if (contributor == null) {
				continue;
			}
			try (InputStream is = url.openStream()) {
				if (!registry.addContribution(is, ContributorFactorySimple.createContributor(contributor), false,
						url.toString(), null, token)) {
					throw new IllegalStateException(url + " not accepted");
				}
			}
		}
		IDEModelPackage.eINSTANCE.eClass();
		PartModelPackage.eINSTANCE.eClass();
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("parts", new PartResourceFactory());
		Activator.reporter = new StatusReporter(null);
		done = true;
	}
}
