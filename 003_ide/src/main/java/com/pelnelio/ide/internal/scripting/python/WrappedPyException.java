/*
 * Checked exception that carries a message and keeps the Python base exception it describes for
 * getBaseException.
 */
package com.pelnelio.ide.internal.scripting.python;

import org.python.core.PyBaseException;

public class WrappedPyException extends Exception {
	private static final long serialVersionUID = 26704083798579508L;
	private PyBaseException exc;

	public WrappedPyException(PyBaseException exc, String text) {
		super(text);
		this.exc = exc;
	}

	public PyBaseException getBaseException() {
		return exc;
	}
}
