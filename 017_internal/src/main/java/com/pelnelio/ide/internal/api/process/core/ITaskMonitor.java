package com.pelnelio.ide.internal.api.process.core;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ITaskMonitor {

	void addMonitor(ITaskStreamMonitor monitor);

	ITaskStreamMonitor[] getMonitors();

	/**
	 * Run a process not consuming output. Does not wait for process exit!
	 */
	void runNonBlocking();

	/**
	 * Abort the task.
	 */
	void terminate();

	/**
	 * Block until the task exits or completes.
	 * 
	 * @param monitor Progress monitor
	 */
	void waitForCompletion(IProgressMonitor monitor);

	/**
	 * Completion and cancellation are reported separately. BaseTaskMonitor reads its cancel flag
	 * under the object's lock.
	 */
	boolean isCompleted();
	boolean wasCanceled();
}
