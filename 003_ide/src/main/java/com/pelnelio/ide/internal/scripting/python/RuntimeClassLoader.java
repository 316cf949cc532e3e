package com.pelnelio.ide.internal.scripting.python;

import com.pelnelio.ide.internal.api.core.BundleClassLoader;

import java.util.HashMap;
import java.util.Map;

public class RuntimeClassLoader extends ClassLoader {

	/**
	 * Holds the bytes of generated classes by binary name. They are defined lazily, the first time
	 * findClass asks for them.
	 */
	private Map<String, byte[]> classes = new HashMap<String, byte[]>();

	public RuntimeClassLoader(ClassLoader parentClassLoader) {
		//also add the class loader from the client - otherwise Jython will not
		//find the wrapped classes
		super(new BundleClassLoader(Activator.getContext().getBundle(), parentClassLoader));
	}

	public void registerClass(String name, byte[] content) {
		// Registering a name again after its class was loaded does not replace that class.
		classes.put(name, content);
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		// loadClass consults the parent chain first, so these bytes serve only names the parent
		// cannot resolve.
		byte[] contents = classes.get(name);
		if (contents != null) {
			try {
				return defineClass(name, contents, 0, contents.length);
			}
			catch (RuntimeException t) {
				//print the stacktrace so that errors in generated classes are not swallowed
				t.printStackTrace();
				throw t;
			}
		}
		return super.findClass(name);
	}
}
