package com.pelnelio.ide.internal.api.platform.ui.console;

import com.pelnelio.ide.internal.api.process.core.env.IStreamLineMonitor;

import org.eclipse.ui.console.MessageConsole;

/**
 * Base class for all IStreamLineMonitor implementations writing to an Eclipse message console.
 * <p>
 * A line stream monitor is for passing data a line at a time; a line ending is added after each line.
 * The 'handleLine' method is called when new content is read, and the incoming content is added.
 */
public class BaseConsoleLineStreamMonitor extends BaseConsoleStreamMonitor implements IStreamLineMonitor {

	/**
	 * Constructor
	 * @param console The message console to write the stream to
	 */
	public BaseConsoleLineStreamMonitor(MessageConsole console) {
		super(console);
	}

	@Override
	public void handleLine(String line, boolean errorStream) throws InterruptedException {
		// Each line is written followed by "\n", on the error stream when errorStream is true.
		handleContent(line, true, errorStream);
	}
	
}
