package com.pelnelio.ide.internal.api.core;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

/**
 * A class loader that hands every request to a delegate that can be swapped at any time, so one
 * loader installed in a long-lived engine can serve each run with that run's classes.
 */
public class SwappableClassLoader extends ClassLoader {

	private volatile ClassLoader classLoader;

	public SwappableClassLoader() {
		super(null);
		this.classLoader = SwappableClassLoader.class.getClassLoader();
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader != null ? classLoader : SwappableClassLoader.class.getClassLoader();
	}

	@Override
	public Class<?> loadClass(String name) throws ClassNotFoundException {
		return classLoader.loadClass(name);
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		return classLoader.loadClass(name);
	}

	@Override
	public URL getResource(String name) {
		return classLoader.getResource(name);
	}

	@Override
	public Enumeration<URL> getResources(String name) throws IOException {
		return classLoader.getResources(name);
	}

	@Override
	public InputStream getResourceAsStream(String name) {
		return classLoader.getResourceAsStream(name);
	}
}
