package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.internal.core.Activator;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public final class ClassUtils {
	/**
	 * <p>Loads a class from a bundle so that all referenced classes are found
	 * in that bundle. This may throw ClassNotFoundException even if a class is available via Class.forName
	 * if no bundle found for the class name.</p>
	 * 
	 * <p>Class name can contain bundle ID like this: "my.bundle.id/my.class.Name"
	 * or not.</p>
	 * 
	 * @param bundleId a bundle to load the class from or null for the current bundle or
	 *    auto-detect a bundle id if inside Eclipse.  
	 * @param className any valid class name, optionally prefixed with "bundle.id/" to an
	 *    explicit bundle id.
	 * @throws ClassNotFoundException
	 */
	public static <T> Class<T> loadClass(final String bundleId, final String className, final Class<T> expectedClass) throws ClassNotFoundException, ClassCastException {
		// A null id means this plugin's bundle. Outside a running platform the lookup gives null,
		// and the overload below falls back.
		if (bundleId == null) {
			return loadClass(Activator.getContext() != null ? Activator.getContext().getBundle() : null, className, expectedClass);
		} else {
			// load the class from the bundle
			Bundle bundle = Platform.isRunning() ? Platform.getBundle(bundleId) : null;
			return loadClass(bundle, className, expectedClass);
		}
	}
	
	/**
	 * <p>Loads a class from a bundle so that all referenced classes are found
	 * in that bundle. This may throw ClassNotFoundException even if a class is available via Class.forName
	 * if no bundle found for the class name.</p>
	 * 
	 * <p>Class name can contain bundle ID like this: "my.bundle.id/my.class.Name"
	 * or not.</p>
	 * 
	 * @param bundle a bundle to load the class from or null for the current bundle or
	 *    auto-detect a bundle id if inside Eclipse.
	 * @param className any valid class name, optionally prefixed with "bundle.id/" to an
	 *    explicit bundle id.
	 * @throws ClassNotFoundException
	 */
	public static <T> Class<T> loadClass(final Bundle bundle, String className, final Class<T> expectedClassType) throws ClassNotFoundException, ClassCastException {
		// load the class from the bundle
		Bundle theBundle = bundle;

		if (className == null) throw new ClassNotFoundException("null");
		
		int idx = className.indexOf('/');
		if (idx != -1) {
			theBundle = Platform.getBundle(className.substring(0, idx));
			if (theBundle != null)
				className = className.substring(idx + 1);
		}
		
		// Without any bundle the class is loaded with Class.forName, through this class's loader.
		if (theBundle == null && Activator.getContext() != null) theBundle = Activator.getContext().getBundle(); 
		
		Class<?> klass = null;
		
		if (theBundle != null) {
			klass = theBundle.loadClass(className);
		} else {
			klass = Class.forName(className);
		}
		
		if (expectedClassType != null) {
			// this will throw ClassCastException (a RuntimeException)
			klass = klass.asSubclass(expectedClassType);
		}

		return (Class<T>) klass;
	}
	
	/**
	 * Unlike getMethod this also finds non-public methods. The superclass chain is searched before
	 * interfaces, and the result is null when nothing matches.
	 */
	public static Method findDeclaredMethod(Class<? extends Object> klass, String name,
			Class<?>[] argTypes) {
		if (klass == null) return null;
		try {
			return klass.getDeclaredMethod(name, argTypes);
		} catch (NoSuchMethodException e) {
			Method method = findDeclaredMethod(klass.getSuperclass(), name, argTypes);
			if (method != null) return method;
			for (Class<?> intf : klass.getInterfaces()) {
				method = findDeclaredMethod(intf, name, argTypes);
				if (method != null) return method;
			}
			return null;
		}
	}

	/**
	 * Searches for an annotation starting from the passed class and all
	 * interfaces and super classes, and (optionally) from all the enclosing
	 * classes. Returns the first matching annotation it finds or null if no
	 * matching annotation was found.
	 * 
	 * @param annType type of the annotation to find
	 * @param klass the class to start from
	 * @param searchEnclosing searches for annotations on enclosing classes if
	 *            it doesn't find the annotation on the class being searched
	 * @return the found annotation, or null
	 */
	public static <T extends Annotation> T findAnnotation(final Class<T> annType, final Class<?> klass, final boolean searchEnclosing) {
		// Search order at each level is the class, then its interfaces, then (optionally)
		// enclosing classes, then the superclass. The first hit wins.
		Class<?> cls = klass;
		while (cls != null) {
			T ann = cls.getAnnotation(annType);
			if (ann != null)
				return ann;
			for (Class<?> intf : cls.getInterfaces()) {
				ann = findAnnotation(annType, intf, searchEnclosing);
				if (ann != null)
					return ann;
			}
			if (searchEnclosing && cls.getEnclosingClass() != null) {
				ann = findAnnotation(annType, cls.getEnclosingClass(), searchEnclosing);
				if (ann != null)
					return ann;
			}
			cls = cls.getSuperclass();
		}
		return null;
	}

}
