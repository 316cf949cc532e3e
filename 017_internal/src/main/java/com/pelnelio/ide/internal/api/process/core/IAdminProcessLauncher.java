package com.pelnelio.ide.internal.api.process.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The shouldShowUI flag of createAdminProcess asks for the launched program's window to be shown (Windows only).
 */
public interface IAdminProcessLauncher extends IProcessLauncherBase {

	/**
	 * @return object needed to facilitate process control
	 */
	IAdminProcess createAdminProcess(IProgressMonitor progressMonitor,
			                         boolean shouldShowUI)
		
			                         throws CoreException;
}
