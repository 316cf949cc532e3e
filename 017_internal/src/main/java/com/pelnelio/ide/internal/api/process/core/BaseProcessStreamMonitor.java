/*
 * Stores the created process and its exit code for subclasses, and turns process creation and exit
 * into the task start and stop callbacks.
 */
package com.pelnelio.ide.internal.api.process.core;

public abstract class BaseProcessStreamMonitor extends BaseTaskStreamMonitor 
                                               implements IProcessStreamMonitor {
	protected Process process;
	protected int exitCode;

	public BaseProcessStreamMonitor() { 
		super();
	}

	@Override
	public void processCreated(Process process) {
		this.process = process;
		taskStarted();
	}

	@Override
	public void processExited(int exitCode) {
		this.exitCode = exitCode;
		taskStopped();
	}
}
