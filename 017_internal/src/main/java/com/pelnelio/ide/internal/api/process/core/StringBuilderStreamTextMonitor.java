package com.pelnelio.ide.internal.api.process.core;

/**
 * Collect stream data from a process and have it written as a string upon process completion
 */
public class StringBuilderStreamTextMonitor extends BaseProcessStreamTextMonitor {
	
	/**
	 * Standard output stream data
	 */
	public StringBuilder stdout;
	/**
	 * Standard error stream data
	 */
	public StringBuilder stderr;
	
	/**
	 * Exactly one mode is set up. When interleaving, only builder is non-null; otherwise only
	 * stdout and stderr are. Readers must use the fields for the mode they chose.
	 */
	public StringBuilder builder;

	/**
	 * @param interleave if true, both streams of data are collected together in a third StringBuilder, separate
	 * streams are provided otherwise
	 */
	public StringBuilderStreamTextMonitor(boolean interleave) {
		if (interleave) {
			builder = new StringBuilder();
		} else {
			stdout = new StringBuilder();
			stderr = new StringBuilder();
		}
	}
	
	@Override
	public String toString() {
		// The output format follows the mode chosen in the constructor.
		if (builder != null)
			return builder.toString();
		else 
			return "stdout:\n\n" + stdout + "\n\nstderr:\n\n" + stderr;
	}
	
	@Override
	public void handleText(String text, boolean errorStream) throws InterruptedException {
		if (builder != null) {
			builder.append(text);
		} else { 
			(errorStream ? stderr : stdout).append(text);
		}
	}
	
}
