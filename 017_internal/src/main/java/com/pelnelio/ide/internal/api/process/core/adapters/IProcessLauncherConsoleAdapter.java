/*
 * Declares one hook that attaches stream monitors for a given process launcher, which may fail
 * with a CoreException.
 */
package com.pelnelio.ide.internal.api.process.core.adapters;

import com.pelnelio.ide.internal.api.process.core.IProcessLauncher;

import org.eclipse.core.runtime.CoreException;

public interface IProcessLauncherConsoleAdapter {
	public void attachStreamMonitors(IProcessLauncher launcher) throws CoreException;
}
