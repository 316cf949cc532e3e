package com.pelnelio.ide.internal.api.platform.ui.console;

import com.pelnelio.ide.internal.api.process.core.env.IStreamTextMonitor;

import org.eclipse.ui.console.MessageConsole;

/**
 * Base class for all IStreamTextMonitor implementations writing to an Eclipse message console.
 * <p>
 * A text stream monitor is for passing data in whatever formatting text is sent to it; no line ending
 * is added. The 'handleText' method is called when new Text is read, and the text is added.
 */
public class BaseConsoleTextStreamMonitor extends BaseConsoleStreamMonitor implements IStreamTextMonitor {

	/**
	 * Constructor
	 * @param console The message console to write the stream to
	 */
	public BaseConsoleTextStreamMonitor(MessageConsole console) {
		super(console);
	}

	@Override
	public void handleText(String text, boolean errorStream) throws InterruptedException {
		// Text is written exactly as given, with no line ending added, so chunks can split or join
		// lines.
		handleContent(text, false, errorStream);
	}
}
