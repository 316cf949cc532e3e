// Stand-in for the device manager library's ReflectionUtil (com.pelnelio.foundation).
package com.pelnelio.foundation.lang;

import java.lang.annotation.Annotation;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ReflectionUtil {

	private ReflectionUtil() {
	}

	/** Whether one of the annotations is of the given type. */
	public static boolean hasAnnotation(Class<? extends Annotation> type, Annotation[] annotations) {
		for (Annotation a : annotations) {
			if (type.isInstance(a)) {
				return true;
			}
		}
		return false;
	}

	/** Every interface the class (or a superclass, or one of the interfaces) extends, in declaration order. */
	public static Set<Class<?>> getAllInterfaces(Class<?> type) {
		Set<Class<?>> result = new LinkedHashSet<Class<?>>();
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			addInterfaces(c, result);
		}
		return result;
	}

	private static void addInterfaces(Class<?> type, Set<Class<?>> result) {
		for (Class<?> i : type.getInterfaces()) {
			if (result.add(i)) {
				addInterfaces(i, result);
			}
		}
	}
}
