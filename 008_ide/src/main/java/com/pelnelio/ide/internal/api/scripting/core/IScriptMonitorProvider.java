package com.pelnelio.ide.internal.api.scripting.core;

/**
 * This provides the script monitor.
 * 
 */
public interface IScriptMonitorProvider
{

	/**
	 * Creates and returns a new monitor that can be used in a new thread to
	 * monitor an associated script interface.
	 * 
	 * @param advanced
	 *            this indicates that the execution monitor provides a more
	 *            complex interface for execution monitoring and interaction
	 * @param logging
	 *            this indicates that the output of the engine goes to the
	 *            console
	 * @param description
	 *            the description of the monitor
	 * @return the new monitor
	 */
	public IScriptMonitor createMonitor(boolean advanced, boolean logging, String description);

}
