package com.pelnelio.ide.internal.api.process.core;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Returned by {@link IAdminProcessLauncher#createAdminProcess(IProgressMonitor, boolean)}
 */
public interface IAdminProcess {

	/**
	 * Wait until the process exits
	 * 
	 * @param monitor
	 *            Monitor to handle progress
	 */
	void waitForProcess(IProgressMonitor monitor);

	/**
	 * Returns the exit code of the process.
	 */
	int getExitCode();

	/**
	 * Terminates the process.
	 */
	void terminateProcess();

	/**
	 * Disposes of all resources allocated. This method must be called after the
	 * {@link #waitForProcess(IProgressMonitor)} call returns.
	 */
	void dispose();

	/**
	 * Returns the java.lang.Process object if one was created.
	 */
	Object getProcessObject();
}
