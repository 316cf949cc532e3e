package com.pelnelio.ide.internal.toolchain.core;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * Runs the plugin.xml of every project bundle (com.pelnelio.*) on the test class path outside OSGi: an extension
 * registry holding their contributions, each under the symbolic name its manifest gives, is made
 * the default one, and this bundle's Activator fields are set as its start would set them.
 */
public final class BundlesTestSetup {

	private static boolean done;

	private BundlesTestSetup() {
	}

	public static synchronized void ensure() throws Exception {
		if (done) {
			return;
		}
		Object token = new Object();
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		IDEModelPackage.eINSTANCE.eClass();
		Enumeration<URL> xmls = BundlesTestSetup.class.getClassLoader().getResources("plugin.xml");
		while (xmls.hasMoreElements()) {
			URL xml = xmls.nextElement();
			String name;
			try (InputStream is = new URL(xml, "META-INF/MANIFEST.MF").openStream()) {
				name = new Manifest(is).getMainAttributes().getValue("Bundle-SymbolicName").split(";")[0].trim();
			}
			if (!name.startsWith("com.pelnelio.")) {
				continue;
			}
			try (InputStream is = xml.openStream()) {
				registry.addContribution(is, ContributorFactorySimple.createContributor(name), false, xml.toString(), null, token);
			}
		}
		Activator.ID = "com.pelnelio.ide.toolchain.core";
		Activator.reporter = new StatusReporter(null);
		done = true;
	}
}
