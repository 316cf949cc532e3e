package com.pelnelio.ide.internal.scripting.core;

import com.pelnelio.ide.internal.api.process.core.env.IStreamLineMonitor;
import com.pelnelio.ide.internal.api.process.core.env.IStreamMonitor;
import com.pelnelio.ide.internal.api.process.core.env.IStreamTextMonitor;

import java.io.IOException;
import java.io.Writer;

/**
 * This class is a {@link Writer} interface to an inbound scripts server.
 * It manages stream monitors
 */
public class ScriptStreamWriter extends Writer
{
	private final boolean isStdErr;
	private final IStreamMonitor[] monitors;
	
	/**
	 * Stays null unless at least one monitor is a line monitor; null turns off line splitting and
	 * partial-line buffering entirely.
	 */
	private StringBuilder currentLine;
	// Set when the previous write ended with a CR taken as a line break.
	private boolean skipLf;
	/**
	 * Create a new stream monitoring writer interface
	 *
	 * @param input A pipe or buffer of data between the script server and this writer interface; not used.
	 * @param isStdErr whether the written data is reported to the monitors as error output
	 * @param monitors a public monitor for live output data
	 */
	public ScriptStreamWriter(Writer input, boolean isStdErr, IStreamMonitor[] monitors)
	{
		this.isStdErr = isStdErr;
		this.monitors = monitors;
		// The monitors array must not be null. It is kept as given and read again on every write.
		for (IStreamMonitor smonitor : monitors) {
			if (smonitor instanceof IStreamLineMonitor) {
				if (currentLine == null)
					currentLine = new StringBuilder();
			}
		}
	}

	/**
	 * Send some data to the stream monitors.
	 * Any interruption exception turns into an IOException, to match
	 * the chosen interface.
	 */
	@Override
	public void write(char[] cbuf, int off, int len)
    throws IOException
    {
		String text = new String(cbuf, off, len);
		try {
			sendText(text);
		}
		catch (InterruptedException e) {
			throw new IOException(e);
		}
     }

	/**
	 * Flush the pending partial line to the line monitors. This ensures that a last line
	 * gets sent if no final \n was written.
	 * Any interruption exception turns into an IOException, to match
	 * the chosen interface.
	 */
	@Override
	public void flush()
    throws IOException
    {
		if (currentLine != null && currentLine.length() > 0) {
			try {
				sendLine(currentLine.toString());
			}
			catch (InterruptedException e) {
				throw new IOException(e);
			}
			// Cleared only after every line monitor has been called, so an interrupted flush keeps
			// the pending text.
			currentLine.setLength(0);
		}
	}

	/**
	 * It's just a flush.
	 * Any interruption exception turns into an IOException, to match
	 * the chosen interface.
	 */
	@Override
	public void close()
	throws IOException
	{
		flush();
	}

	/**
	 * Send text to any attached line-oriented monitor or character-oriented monitor.
	 * @param text the text written
	 * @throws InterruptedException if any monitor was interrupted
	 */
	private void sendText(String text)
	 throws InterruptedException
	{
		// Text monitors get the raw text, terminators included. Line monitors get only complete
		// lines without terminators.
		InterruptedException theException = null;
		// Send to character-handling monitors
		for (IStreamMonitor monitor : monitors) {
			if (monitor instanceof IStreamTextMonitor) {
				try {
					((IStreamTextMonitor)monitor).handleText(text, this.isStdErr);
				}
				catch (InterruptedException e) {
					// If other monitors remain to process... just don't tell them they're interrupted... yet.
					// It'll be thrown after the last one anyway.
					theException = e;
				}
			}
		}

		// Now send to each line monitor
		if (currentLine != null) {
			if (skipLf && text.startsWith("\n"))
				text = text.substring(1);
			skipLf = false;
			while (true) {
				// Example: "a\r\nb\rc" sends "a" and "b", then keeps "c" pending until more text
				// or a flush.
				int idx = text.indexOf('\n');
				int ridx = -2;
				if (idx < 0) {
					ridx = text.indexOf('\r');
					if (ridx < 0) {
						break;
					}
				}
				// About to send a line... first decide if other stuff goes with it.
				if (ridx == -2)
					ridx = text.indexOf('\r');
				// A \r immediately followed by \n counts as one CRLF terminator. A lone \r ends a
				// line by itself.
				if (ridx != -1 && (idx == -1 || idx > (ridx + 1)))
					// Break the line on a \r if there's no \n immediately following it
					idx = ridx;
				skipLf = idx == text.length() - 1 && text.charAt(idx) == '\r';
				// Now just the line we need
				String line = text.substring(0,idx);
				// Drops the \r of a CRLF pair, since the split happened at the \n.
				if (line.endsWith("\r")) {
					line = line.substring(0,line.length()-1);
				}
				// send it by way of current leftover
				currentLine.append(line);
				try {
					sendLine(currentLine.toString());
				}
				catch (InterruptedException e) {
					theException = e;
				}
				currentLine.setLength(0);
				// check the rest of the buffer
				text = text.substring(idx+1);
			}
			// Whatever follows the last terminator waits in currentLine for the next write or
			// flush.
			currentLine.append(text);
		}
		// Rethrown only after line splitting has finished, so an interrupted text monitor does not
		// stop the line monitors.
		if (theException != null) {
			throw theException;
		}
	}
	
	/**
	 * Send a completed line to any stream monitor listening
	 * @param line the completed line, without terminator
	 * @throws InterruptedException if any monitor was interrupted
	 */
	private void sendLine(String line)
	 throws InterruptedException
	{
		InterruptedException theException = null;
		for (IStreamMonitor monitor : monitors) {
			if (monitor instanceof IStreamLineMonitor) {
				try {
					((IStreamLineMonitor)monitor).handleLine(line, this.isStdErr);
				}
				catch (InterruptedException e) {
					// If other monitors remain to process... just don't tell them they're interrupted... yet.
					// It'll be thrown after the last one anyway.
					theException = e;
				}
			}
		}
		if (theException != null) {
			throw theException;
		}
	}
}
