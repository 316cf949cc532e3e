package com.pelnelio.ide.internal.api.core;

/**
 * Object helpers.
 */
public class ObjectUtils {

	private ObjectUtils() {
	}

	/**
	 * Null-safe equality: two nulls are equal, null never equals a non-null object.
	 */
	public static boolean equals(Object a, Object b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		return a.equals(b);
	}
}
