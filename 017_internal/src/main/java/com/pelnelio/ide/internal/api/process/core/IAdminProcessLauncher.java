package com.pelnelio.ide.internal.api.process.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * When fCleanupAfterWait is true, the caller must call dispose once waitForProcess returns.
 */
public interface IAdminProcessLauncher extends IProcessLauncherBase {

	/**
	 * @return object needed to facilitate process control
	 */
	IAdminProcess createAdminProcess(IProgressMonitor progressMonitor,
			                         boolean fCleanupAfterWait)
		
			                         throws CoreException;
}
