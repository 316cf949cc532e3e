/*
 * A class loader that, once parent delegation fails, finds classes through an OSGi bundle's own
 * loadClass; a null bundle is rejected.
 */
package com.pelnelio.ide.internal.api.core;

import org.osgi.framework.Bundle;

public class BundleClassLoader extends ClassLoader {

	private Bundle bundle;

	public BundleClassLoader(Bundle bundle, ClassLoader parent) {
		super(parent);
		if (bundle == null) throw new IllegalArgumentException();
		this.bundle = bundle;
	}
	
	@Override
	public Class<?> findClass(String name) throws ClassNotFoundException {
		return bundle.loadClass(name);
	}

}
