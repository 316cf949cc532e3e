/*
 * Stores and reads a project build timeout, in milliseconds, as text under one node of the
 * configuration-scope Eclipse preferences.
 */
package com.pelnelio.ide.internal.api.project.core.utils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class ProjectUtils {

	private static final String TIMEOUT_IN_MILLIS = "timeoutInMillis"; //$NON-NLS-1$
	private static final String PROJECT_BUILD_PREFERENCE_NODE = "com.pelnelio.ide.project.core-build";

	public static void setBuildTimeout(long timeout) throws CoreException {
		IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode(PROJECT_BUILD_PREFERENCE_NODE);
		// Kept as decimal text; getBuildTimeout parses it back into a long.
		node.put(TIMEOUT_IN_MILLIS, Long.toString(timeout));
	}

	public static long getBuildTimeout() throws CoreException {
		IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode(PROJECT_BUILD_PREFERENCE_NODE);
		// Returns -1 when no timeout was ever set, or when the stored text does not parse as a
		// long.
		return node.getLong(TIMEOUT_IN_MILLIS, -1);
	}

	private ProjectUtils() {
		// private constructor to avoid instantiation
	}
}
