/*
 * Base class for the generated Jython-facing delegates: it holds one Java object plus the owning
 * PythonScript and sends values both ways through the script's wrapObject and unwrapObject.
 * Hashing, string form and equality follow the wrapped object. Item and attribute lookup, and the
 * directory listing, first ask the wrapped object's scripting extension interfaces and then fall
 * back to PyObject's defaults. Non-null results from either path are converted with wrapObject
 * before they go back to the script.
 */
package com.pelnelio.ide.internal.scripting.python;

import com.pelnelio.ide.internal.api.scripting.core.IScriptArrayIndexingClassExtension;
import com.pelnelio.ide.internal.api.scripting.core.IScriptAttributeReadingClassExtension;

import org.python.core.Py;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyString;

/**
 * A base class for wrapped Jython objects.
 */
public abstract class PyObjectWrapper extends PyObject {

	private static final long serialVersionUID = 6927957352561375912L;

	/**
	 * The name of the field referencing the delegate.
	 */
	public static final String WRAPPED_FIELD = "wrapped";

	/**
	 * Converter used by wrap, unwrap and every lookup hook, so all wrapped results go back through
	 * this one script instance.
	 */
	private PythonScript script;

	/**
	 * Field denoting the wrapped object.
	 */
	protected Object wrapped;

	/**
	 * Create a new delegate for the framework.
	 */
	public PyObjectWrapper(PythonScript s, Object base) {
		// The base object must not be null, because hashCode and toString dereference it without a
		// check; the assert only enforces this when assertions are on.
		assert base != null;
		this.script = s;
		this.wrapped = base;
	}

	protected Object getWrapped() {
		return wrapped;
	}

	/**
	 * Wrap into script.
	 */
	protected Object wrap(Object other) {
		// Generated subclasses call this from bytecode, and the factory finds it by name with an
		// Object parameter, so its name and signature must stay as they are.
		return script.wrapObject(other);
	}

	/**
	 * un-Wrap from script.
	 */
	protected Object unwrap(Object other) {
		// The factory also finds this by name and calls it to turn script values back into Java
		// objects before a delegated call.
		return script.unwrapObject(other);
	}

	@Override
	public int hashCode() {
		return wrapped.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof PyObjectWrapper)) {
			// A wrapper compared with a plain object compares its wrapped value, so a wrapper
			// around "a" equals the string "a".
			return wrapped.equals(obj);
		}

		// Two wrappers are equal only if PyObject's equals agrees, their runtime classes match,
		// and both the script and the wrapped objects are equal.
		if (!super.equals(obj)) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		PyObjectWrapper other = (PyObjectWrapper) obj;
		if (script == null) {
			if (other.script != null) {
				return false;
			}
		}
		else if (!script.equals(other.script)) {
			return false;
		}
		if (wrapped == null) {
			if (other.wrapped != null) {
				return false;
			}
		}
		else if (!wrapped.equals(other.wrapped)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return wrapped.toString();
	}

	@Override
	public PyObject __eq__(PyObject other) {
		// Another wrapper is unwrapped first, so equality is checked against its Java object; a
		// match yields Py.True and otherwise null is returned.
		Object oth = other;
		if (other instanceof PyObjectWrapper) {
			oth = ((PyObjectWrapper) other).wrapped;
		}
		return equals(oth) ? Py.True : null;
	}

	@Override
	public PyObject __ne__(PyObject other) {
		Object oth = other;
		if (other instanceof PyObjectWrapper) {
			oth = ((PyObjectWrapper) other).wrapped;
		}
		return equals(oth) ? null : Py.True;
	}

	@Override
	public PyObject __finditem__(PyObject key) {
		if (wrapped instanceof IScriptArrayIndexingClassExtension) {
			// The key is converted to Java before indexing; IllegalArgumentException becomes a
			// Python TypeError, and an out-of-bounds index gives a null result.
			Object jobj = script.unwrapObject(key);
			try {
				Object got = ((IScriptArrayIndexingClassExtension) wrapped).getItemForIndex(jobj);
				return (PyObject) script.wrapObject(got);
			}
			catch (IllegalArgumentException e) {
				throw Py.TypeError(e.getMessage());
			}
			catch (ArrayIndexOutOfBoundsException e) {
				//map the index out of bounds into a null result
				return null;
			}
		}
		PyObject item = super.__finditem__(key);
		if (item == null) {
			return null;
		}
		return (PyObject) script.wrapObject(item);
	}

	@Override
	public PyObject __findattr_ex__(String name) {
		if (wrapped instanceof IScriptAttributeReadingClassExtension) {
			try {
				// A NoSuchFieldError from the extension means the name is not present, so control
				// falls through to the default attribute lookup.
				Object got = ((IScriptAttributeReadingClassExtension) wrapped).getAttribute(name);
				return (PyObject) script.wrapObject(got);
			}
			catch (NoSuchFieldError e) {
				// not found, continue
			}
		}
		PyObject attr = super.__findattr_ex__(name);
		if (attr == null) {
			return null;
		}
		return (PyObject) script.wrapObject(attr);
	}

	@Override
	public PyObject __dir__() {
		//list all elements returned in the __findattr_ex__ and the original dir values
		PyList list = new PyList();
		// Extension names come first and are interned before fromInterned is called; a
		// NoSuchFieldError from the default listing is ignored, leaving only those names.
		if (wrapped instanceof IScriptAttributeReadingClassExtension) {
			String[] names = ((IScriptAttributeReadingClassExtension) wrapped).getDirectory();
			if (names != null) {
				for (String name : names) {
					//this is not interned yet:
					list.add(PyString.fromInterned(name.intern()));
				}
			}
		}

		//add other 
		try {
			PyList others = (PyList) super.__dir__();
			list.addAll(others);
		}
		catch (NoSuchFieldError e) {
		}
		return list;
	}

}
