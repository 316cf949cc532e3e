/*
 * Raises a Python exception whose type is the Exception attribute of the Studio module loaded
 * through imp.load, renamed to Studio$Exception before use.
 */
package com.pelnelio.ide.internal.scripting.python;

import com.pelnelio.ide.scripting.core.scripting.ISLSScriptAPI;
import com.pelnelio.ide.scripting.core.scripting.annotations.NoScript;

import org.python.core.Py;
import org.python.core.PyException;
import org.python.core.PyObject;
import org.python.core.PyTraceback;
import org.python.core.PyType;
import org.python.core.imp;

@NoScript
public class PythonScriptException extends PyException implements ISLSScriptAPI.Exception {
	private static final long serialVersionUID = 1L;

	public PythonScriptException(Throwable cause) {
		super(updateName(imp.load("Studio").__findattr__("Exception")), Py.java2py(cause), new PyTraceback(null, Py.getFrame()));
		initCause(cause);
	}

	public PythonScriptException(PyObject data) {
		super(updateName(imp.load("Studio").__findattr__("Exception")), Py.java2py(data), new PyTraceback(null, Py.getFrame()));
		// The raw data object replaces the converted value, so getData returns exactly what the
		// script supplied.
		this.value = data;
	}

	public Object getData() {
		return value;
	}

	private static PyObject updateName(PyObject exceptionType) {
		((PyType) exceptionType).setName("Studio$Exception");
		return exceptionType;
	}
}
