package com.pelnelio.ide.internal.api.process.core.env;

/**
 * Implement this interface to monitor a stream line by line.
 */
public interface IStreamLineMonitor extends IStreamMonitor{

	/**
	 * Handles a single line read from the stream.
	 * 
	 * @param line the line read from the stream.
	 * @param stdErr true if the text was detected on standard error, false for standard output.
	 */
	public void handleLine(String line, boolean stdErr)
			throws InterruptedException;

}
