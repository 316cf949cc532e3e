/*
 * Process-level task monitor that exposes the running Process, its exit value and process stream
 * monitors.
 */
package com.pelnelio.ide.internal.api.process.core;

public interface IProcessMonitor extends ITaskMonitor {
	
	Process getProcess();

	void addMonitor(IProcessStreamMonitor monitor);
	
	IProcessStreamMonitor[] getMonitors();
	
	void runWithoutOutput();	

	int getExitValue();	
}
