package com.pelnelio.ide.internal.api.core;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Array helpers.
 */
public class ArrayUtils {

	private ArrayUtils() {
	}

	/**
	 * A new array of the given component type holding the collection's elements in iteration
	 * order.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(Class<T> klass, Collection<?> items) {
		T[] array = (T[]) Array.newInstance(klass, items.size());
		int i = 0;
		for (Object item : items) {
			array[i++] = (T) item;
		}
		return array;
	}

	/**
	 * A new array of the given component type holding the given elements.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(Class<T> klass, Object... items) {
		T[] array = (T[]) Array.newInstance(klass, items.length);
		System.arraycopy(items, 0, array, 0, items.length);
		return array;
	}

	/**
	 * Whether an element of the array equals the given one; a null array contains nothing.
	 */
	public static boolean contains(Object[] array, Object element) {
		if (array == null) {
			return false;
		}
		for (Object item : array) {
			if (ObjectUtils.equals(item, element)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The first element, or null for a null or empty array.
	 */
	public static <T> T firstOf(T[] array) {
		if (array == null || array.length == 0) {
			return null;
		}
		return array[0];
	}

	/**
	 * A copy of the array of the same component type without the elements equal to the given one.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] copyAndRemove(T[] array, Object element) {
		List<T> kept = new ArrayList<T>(array.length);
		for (T item : array) {
			if (!ObjectUtils.equals(item, element)) {
				kept.add(item);
			}
		}
		return kept.toArray((T[]) Array.newInstance(array.getClass().getComponentType(), kept.size()));
	}
}
