package com.pelnelio.ide.internal.api.process.core.env;

/**
 * Monitors also implement the line or text subinterface to receive output.
 */
public interface IStreamMonitor {
	
	/**
	 * Handles an exception thrown while sending stream input to this monitor.
	 * 
	 * @param exception the exception received/encountered during streaming.
	 */
	public void handleException(Throwable exception);


}
