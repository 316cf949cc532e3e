/*
 * Checked exception for unreadable lines or malformed records, optionally wrapping the underlying
 * I/O cause.
 */
package com.pelnelio.ide.internal.api.tcf.core.util;

public class HexFileException extends Exception {
	private static final long serialVersionUID = 644903405140362600L;

	public HexFileException(String message, Throwable cause) {
		super(message, cause);
	}

	public HexFileException(String message) {
		super(message);
	}
}
