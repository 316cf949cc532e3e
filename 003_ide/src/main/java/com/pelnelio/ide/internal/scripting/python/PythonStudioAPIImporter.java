/*
 * Python import hook that serves only the Studio module. When called as a path hook it accepts
 * entries ending in the studio class-path marker and returns itself as the finder; any other entry
 * gets ImportError, so Jython moves on to other hooks. find_module claims only "Studio", and
 * load_module resolves it.
 */
package com.pelnelio.ide.internal.scripting.python;

import com.pelnelio.ide.internal.api.scripting.core.IScript;

import javax.script.ScriptEngine;

import org.python.core.Py;
import org.python.core.PyObject;
import org.python.core.PySystemState;

/**
 * Import the Studio API classes and functions.
 * 
 */
public class PythonStudioAPIImporter extends PyObject {

	private static final long serialVersionUID = -44225738136581815L;

	static final String STUDIO_CLASS_PATH_ENTRY = "__studioclasspath__";

	private ScriptEngine engine;

	private IScript script;

	public PythonStudioAPIImporter() {}

	public void setup(IScript scriptInstance, ScriptEngine jengine) {
		this.script = scriptInstance;
		this.engine = jengine;
	}

	@Override
	public PyObject __call__(PyObject[] args, String[] keywords) {
		if (args[0].toString().endsWith(STUDIO_CLASS_PATH_ENTRY)) {
			return this;
		}
		else {
			throw Py.ImportError("unable to handle");
		}
	}

	public PyObject find_module(String fullname) {
		return find_module(fullname, Py.None);
	}

	public PyObject load_module(String fullname) {
		if ("Studio".equals(fullname)) {
			if (engine != null) {
				// This branch needs setup to have run first; it returns the engine's "api" binding
				// converted by the script, while without an engine the package manager resolves
				// the name.
				return (PyObject) script.wrapObject(engine.get("api"));
			}
			else {
				return PySystemState.packageManager.lookupName(fullname.intern());
			}
		}
		return Py.None;
	}

	public PyObject find_module(String fullname, PyObject path) {
		if ("Studio".equals(fullname)) {
			return this;
		}
		return Py.None;
	}

	@Override
	public String toString() {
		return getType().toString();
	}
}
