package com.pelnelio.ide.internal.api.core;

import org.eclipse.core.runtime.Platform;

/**
 * Default adapter lookup for objects implementing getAdapter.
 */
public class AdapterUtils {

	private AdapterUtils() {
	}

	/**
	 * Returns the object itself when it is an instance of the adapter type, otherwise what the
	 * platform adapter manager offers for it (factories only, so an IAdaptable may call this from
	 * its own getAdapter), or null.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getAdapter(Object object, Class<T> adapter) {
		if (object == null || adapter == null) {
			return null;
		}
		if (adapter.isInstance(object)) {
			return (T) object;
		}
		return Platform.getAdapterManager().getAdapter(object, adapter);
	}
}
