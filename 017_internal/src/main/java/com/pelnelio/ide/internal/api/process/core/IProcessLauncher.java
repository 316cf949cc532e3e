package com.pelnelio.ide.internal.api.process.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Represents a launcher that is capable of creating a new process using the Java
 * Process API.
 */
public interface IProcessLauncher extends IProcessLauncherBase {

	/**
	 * Queues a monitor to be attached to the process monitor at process
	 * creation time.
	 * 
	 * @param monitor
	 *            Process monitor to be attached once the process is created
	 */
	void queueProcessStreamMonitor(IProcessStreamMonitor monitor);

	/**
	 * Creates a new process based on the launch parameters and queued monitors.
	 * 
	 * @param monitor
	 * 
	 * @return A process monitor which must control the process. Monitors
	 *         queued after creation will not be attached.
	 */
	IProcessMonitor createProcess(IProgressMonitor monitor) throws CoreException;

}
