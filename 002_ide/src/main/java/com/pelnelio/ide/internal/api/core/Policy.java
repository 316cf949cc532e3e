package com.pelnelio.ide.internal.api.core;

import java.io.Closeable;
import java.io.IOException;

/**
 * Resource handling policies.
 */
public class Policy {

	private Policy() {
	}

	/**
	 * Closes the stream, ignoring null and any error while closing.
	 */
	public static void close(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// nothing to do: the resource is gone either way
		}
	}
}
