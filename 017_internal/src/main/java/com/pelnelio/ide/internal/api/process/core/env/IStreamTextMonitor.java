package com.pelnelio.ide.internal.api.process.core.env;

/**
 * Implement this interface to monitor a stream as blocks of text.
 */
public interface IStreamTextMonitor extends IStreamMonitor {

	/**
	 * Handles a set of characters read from the stream.
	 * 
	 * @param text the block of text read from the stream.
	 * @param stdErr true if the text was detected on standard error, false for standard output.
	 */
	public void handleText(String text, boolean stdErr)
			throws InterruptedException;

}
