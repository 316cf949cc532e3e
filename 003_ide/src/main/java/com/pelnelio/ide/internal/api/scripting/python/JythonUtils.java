package com.pelnelio.ide.internal.api.scripting.python;

import com.pelnelio.ide.internal.api.core.BundleUtils;
import com.pelnelio.ide.internal.scripting.python.Activator;

import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public final class JythonUtils {

	/** The Jython JAR (with the Python library under Lib/) on the bundle's class path. */
	public static final String JYTHON_JAR = "libs/jython-standalone-2.7.4.jar";

	private JythonUtils() {
		
	}
	
	public static IPath getJythonJarPath() {
		try {
			// Needs the bundle to be started, since getContext() is null otherwise. The path is
			// resolved relative to the bundle root.
			return BundleUtils.getBundleContentPath(Activator.getContext().getBundle(), new Path(JYTHON_JAR), null);
		} catch (IOException e) {
			throw new IllegalStateException("no Jython JAR found", e);
		}
	}
}
