/*
 * Launcher that starts a detached process and reports an int result rather than a process monitor.
 */
package com.pelnelio.ide.internal.api.process.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IDetachedProcessLauncher extends IProcessLauncherBase {
	int createDetachedProcess(IProgressMonitor monitor) throws CoreException;
}
