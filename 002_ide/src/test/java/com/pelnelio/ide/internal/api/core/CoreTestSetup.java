package com.pelnelio.ide.internal.api.core;

import java.io.InputStream;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.IRegistryProvider;
import org.eclipse.core.runtime.ContributorFactorySimple;

import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;

/**
 * Runs the bundle's own plugin.xml outside OSGi: an extension registry holding this bundle's
 * contributions is made the default one before the type and property registries start.
 */
final class CoreTestSetup {

	private static boolean done;

	private CoreTestSetup() {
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
		// the generated_package extension's job: register the IDE model package
		IDEModelPackage.eINSTANCE.eClass();
		try (InputStream is = CoreTestSetup.class.getResourceAsStream("/plugin.xml")) {
			if (!registry.addContribution(is, ContributorFactorySimple.createContributor("com.pelnelio.ide.core"), false,
					"plugin.xml", null, token)) {
				throw new IllegalStateException("plugin.xml not accepted");
			}
		}
		done = true;
	}
}
