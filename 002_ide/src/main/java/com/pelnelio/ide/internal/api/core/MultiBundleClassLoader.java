package com.pelnelio.ide.internal.api.core;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.osgi.framework.Bundle;

/**
 * A class loader that asks its parent first, then each registered bundle in the order they were
 * registered.
 */
public class MultiBundleClassLoader extends ClassLoader {

	private final List<Bundle> bundles = new CopyOnWriteArrayList<Bundle>();

	public MultiBundleClassLoader(ClassLoader parent) {
		super(parent);
	}

	/**
	 * Adds the bundle to the ones searched; null and already registered bundles are ignored.
	 */
	public void registerClassLoader(Bundle bundle) {
		if (bundle != null && !bundles.contains(bundle)) {
			bundles.add(bundle);
		}
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		for (Bundle bundle : bundles) {
			try {
				return bundle.loadClass(name);
			} catch (ClassNotFoundException e) {
				// try the next bundle
			}
		}
		throw new ClassNotFoundException(name);
	}

	@Override
	protected URL findResource(String name) {
		for (Bundle bundle : bundles) {
			URL url = bundle.getResource(name);
			if (url != null) {
				return url;
			}
		}
		return null;
	}

	@Override
	protected Enumeration<URL> findResources(String name) throws IOException {
		List<URL> urls = new ArrayList<URL>();
		for (Bundle bundle : bundles) {
			Enumeration<URL> found = bundle.getResources(name);
			if (found != null) {
				urls.addAll(Collections.list(found));
			}
		}
		return Collections.enumeration(urls);
	}
}
