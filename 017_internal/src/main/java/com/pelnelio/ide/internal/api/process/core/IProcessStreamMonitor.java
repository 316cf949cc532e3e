package com.pelnelio.ide.internal.api.process.core;

/**
 * A process-specific stream monitor that is notified when the process is
 * created and when it exits.
 */
public interface IProcessStreamMonitor extends ITaskStreamMonitor {
	/**
	 * BaseProcessStreamMonitor forwards these to taskStarted and taskStopped.
	 */
	void processCreated(Process process);
	void processExited(int exitCode);
}
