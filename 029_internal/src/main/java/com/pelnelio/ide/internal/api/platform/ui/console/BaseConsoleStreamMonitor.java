package com.pelnelio.ide.internal.api.platform.ui.console;

import com.pelnelio.ide.internal.api.process.core.env.IStreamMonitor;

import java.io.IOException;

import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Base class for all stream monitor implementations writing to an Eclipse message console.
 * <p>
 * Content is written to one of two streams: output and error.
 */
public abstract class BaseConsoleStreamMonitor implements IStreamMonitor {

	/**
	 * Added to names of consoles for which the process has terminated
	 */
 	private static final String TERMINATED_PREFIX = "<terminated> ";
	/**
	 * Has new content been added yet. This is used to set a flag when the first content is added for this stream, so we know that the console
	 * should be activated.
	 */
	protected boolean activated = false;
    /**
     * Stream for regular output content.
     */
    protected MessageConsoleStream outStream;
    /**
     * Stream for error content, shown in the error color.
     */
    protected volatile MessageConsoleStream errStream;
    /**
     * Last exception reported through handleException, or null.
     */
    protected Throwable exception;
    /**
     * The console to write to.
     */
    protected MessageConsole console;
    
	/**
	 * Constructor
	 * @param console The message console to write the stream to
	 */
	public BaseConsoleStreamMonitor(MessageConsole console) {
		// The output and error streams are created on first use, not here.
		this.console = console;
	}
	
	/**
	 * Should be called by subclasses before they start the process they are monitoring.
	 */
	protected void start() {
		// Only a NamedMessageConsole can be renamed. Locking on the console keeps this
		// read-and-rename from interleaving with stop().
		if (console instanceof NamedMessageConsole) {
			synchronized (console) {
				String name = console.getName();
				// Clears the terminated mark when the console is reused; for example "<terminated>
				// Output - x" becomes "Output - x".
				if (name.startsWith(TERMINATED_PREFIX)) {
					((NamedMessageConsole) console).updateName(name.substring(TERMINATED_PREFIX.length()));
				}
			}
		}
	}
	
	/**
	 * Should be called by subclasses when they know that the process they are monitoring
	 * has terminated. 
	 */
	protected void stop() {
		if (console instanceof NamedMessageConsole) {
			synchronized (console) {
				String name = console.getName();
				// The check keeps repeated stop() calls from stacking the prefix.
				if (!name.startsWith(TERMINATED_PREFIX)) {
					((NamedMessageConsole) console).updateName(TERMINATED_PREFIX + name);
				}
			}
		}
	}

	public MessageConsole getConsole() {
		return console;
	}
	
	@Override
	public void handleException(Throwable e) {
		// The exception is only stored.
		this.exception = e;
	}

	protected void handleContent(final String text, final boolean addLineEnding, final boolean errorStream) throws InterruptedException {
		// The console is activated once, on the first content of either stream.
		if (!activated) {
			// add the stream to the message console
			console.activate();
			activated = true;
		}
		if (errorStream) {
			// An IOException from a write is swallowed, so that content is lost without notice.
			if (errStream != null && !errStream.isClosed()) {
				if (errStream.isClosed()) {
					return;
				}
				try {
					errStream.write(text);
					if (addLineEnding)
						errStream.write("\n");
				} catch (IOException e) {
				}
			} else {
				// The error stream is created and colored on the UI thread
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// Content arriving during shutdown is dropped.
						if (!PlatformUI.isWorkbenchRunning()) {
							// Eclipse is shutting down
							return;
						}
						// The colored error stream is built here on the UI thread, using the JFace
						// error color.
						if (errStream == null || errStream.isClosed()) {
							errStream = console.newMessageStream();
							errStream.setColor(JFaceResources.getColorRegistry().get(JFacePreferences.ERROR_COLOR));
						}
						errStream.print(text);
						if (addLineEnding)
							errStream.println();
					}
				});
			}
		} else {
			// The output stream needs no color, so it is created on the calling thread. A closed
			// stream is replaced.
			if (outStream == null || outStream.isClosed()) {
				outStream = console.newMessageStream();
			}
			try {
				outStream.write(text);
				if (addLineEnding)
					outStream.write("\n");
			} catch (IOException e) {
			}
		}
	}
}
