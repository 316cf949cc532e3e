/*
 * Turns a Java throwable into a Python exception: the type is picked by getPythonError, the value
 * is the throwable converted with Py.java2py, and the traceback starts at the current frame. The
 * original throwable is kept as the cause.
 */
package com.pelnelio.ide.internal.scripting.python;

import com.pelnelio.ide.scripting.core.scripting.annotations.NoScript;

import org.python.core.Py;
import org.python.core.PyException;
import org.python.core.PyObject;
import org.python.core.PyTraceback;

@NoScript
public class PythonScriptError extends PyException {
	private static final long serialVersionUID = 1L;

	public PythonScriptError(Throwable exception) {
		super(getPythonError(exception), Py.java2py(exception), new PyTraceback(null, Py.getFrame()));
		initCause(exception);
	}

	private static PyObject getPythonError(Throwable exception) {
		// For example, a NullPointerException surfaces as AttributeError and an
		// IndexOutOfBoundsException as IndexError; a PythonScriptException keeps its own type, and
		// anything unmatched becomes Exception.
		if (exception instanceof NullPointerException) {
			return Py.AttributeError;
		}
		else if (exception instanceof AssertionError) {
			return Py.AssertionError;
		}
		else if (exception instanceof ArithmeticException) {
			return Py.ZeroDivisionError;
		}
		else if (exception instanceof ArrayIndexOutOfBoundsException || exception instanceof IndexOutOfBoundsException) {
			return Py.IndexError;
		}
		else if (exception instanceof OutOfMemoryError) {
			return Py.MemoryError;
		}
		else if (exception instanceof AbstractMethodError) {
			return Py.NotImplementedError;
		}
		else if (exception instanceof PythonScriptException) {
			return ((PythonScriptException) exception).type;
		}
		else {
			return Py.Exception;
		}
	}
}
